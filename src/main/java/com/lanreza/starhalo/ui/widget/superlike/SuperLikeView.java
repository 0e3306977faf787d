package com.lanreza.starhalo.ui.widget.superlike;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnobex.library.base.util.FormatUtils;

/**
 * The like button with its count. A tap (or click()) turns the like over and tells the listener
 * the new state; setLike shows a state and count from the model. The liked state is the view's
 * selected state.
 */
public class SuperLikeView extends AppCompatTextView {

    public interface OnLikeListener {
        void onLike(boolean like);
    }

    private OnLikeListener onLikeListener;
    private boolean liked;
    private int count;

    public SuperLikeView(Context context) {
        this(context, null);
    }

    public SuperLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> click());
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.onLikeListener = listener;
    }

    public void setLike(boolean liked, int count) {
        this.liked = liked;
        this.count = Math.max(0, count);
        setSelected(liked);
        setText(FormatUtils.formatCount(this.count));
    }

    public boolean isLike() {
        return liked;
    }

    /** The same as a tap: like when not liked, else take the like back. */
    public void click() {
        boolean like = !liked;
        setLike(like, count + (like ? 1 : -1));
        if (onLikeListener != null) {
            onLikeListener.onLike(like);
        }
    }
}
