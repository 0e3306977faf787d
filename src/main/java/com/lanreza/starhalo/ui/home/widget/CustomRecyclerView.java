/*
 * A RecyclerView that decides, on each touch it sees, whether its ancestors may take over the
 * gesture. A down event stores the start point. A move that is mostly sideways asks the parent
 * chain not to intercept, so the list keeps horizontal drags. A mostly vertical move, or the end
 * of the gesture, releases the parent again. The return value is always whatever RecyclerView
 * itself decided.
 */
package com.lanreza.starhalo.ui.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    /**
     * Start point of the current gesture, set on ACTION_DOWN and compared against each later move.
     */
    float downX, downY;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean boo = super.onInterceptTouchEvent(e);
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX= e.getX();
                float moveY= e.getY();
                // Horizontal distance weighted by 1.5 against vertical distance: dx 20, dy 25
                // gives 30 > 25, so the move counts as sideways; dx 10, dy 20 gives 15 < 20, so it
                // does not.
                if (Math.abs(downX - moveX) * 1.5 > Math.abs(downY - moveY)) {
                    break;
                }
            // There is no break above, so a mostly vertical move falls through to here and lets
            // the parent intercept.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                getParent().requestDisallowInterceptTouchEvent(false);//允许父容器拦截触摸事件
                return boo;
        }
        getParent().requestDisallowInterceptTouchEvent(true);//告诉其没夫容器请勿处理触摸事件
        return boo;
    }
}
