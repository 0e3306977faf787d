/*
 * A text view that shows tags as tappable "#tag" spans, each followed by two spaces, and then the
 * title. Both setupData variants hide the view when there is nothing to show, clear the old text
 * and append the spans in list order. A tap on a span reaches the listener set through
 * setTagClickListener. The custom movement method passes taps that miss every tag on to the parent
 * view as a click.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;

import java.util.List;

public class TitleTagView extends AppCompatTextView {
    /**
     * Receives the exact entity whose span was tapped.
     */
    public interface TagClickListener {
        void onTagClick(TagChildEntity tagChildEntity);
    }
    /**
     * Read only at click time, so it may be set before or after setupData. While it is null, tag
     * taps do nothing.
     */
    private TagClickListener tagClickListener;

    public TitleTagView(Context context) {
        super(context);
        initView();
    }

    public TitleTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors. The movement method is what delivers touches to the
     * ClickableSpans.
     */
    private void initView() {
        setMovementMethod(new TagLinkMovementMethod());
        setLongClickable(false);
    }

    /**
     * Tags appear only when needTags is true, and video must be non-null since getTitle is called
     * on it at once. With an empty title and needTags false, the view is hidden even if tags
     * exist.
     */
    public void setupData(VideoEntity video, boolean needTags) {
        //if title null & no tags, hide view and return
        if (TextUtils.isEmpty(video.getTitle()) &&
                (video.getNtags() == null || video.getNtags().isEmpty() || !needTags)) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Clears any earlier content so the appends below build from empty text.
        setText("");

        if (needTags && video.getNtags() != null && !video.getNtags().isEmpty()) {
            for (TagChildEntity tagEntity: video.getNtags()) {
                String tag = tagEntity.getTag();
                // Tags with empty text get neither a span nor the trailing spaces.
                if (TextUtils.isEmpty(tag))
                    continue;
                else {
                    String tagString = "#" + tag;
                    SpannableString tagSpanString = new SpannableString(tagString);
                    // EXCLUSIVE_EXCLUSIVE stops the span from spreading over the spaces and title
                    // appended after it, so only "#tag" is clickable.
                    tagSpanString.setSpan(new TagClickableSpan(tagEntity), 0,
                            tagString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    append(tagSpanString);
                    append("  ");
                }
            }
        }

        if (!TextUtils.isEmpty(video.getTitle())) {
            append(video.getTitle());
        }
    }

    /**
     * Same layout as the VideoEntity variant, but tags are always shown, and a null list counts as
     * no tags.
     */
    public void setupData(String title, List<TagChildEntity> tagEntityList) {
        if (TextUtils.isEmpty(title) &&
                (tagEntityList == null || tagEntityList.size() == 0)) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        setText("");

        if (tagEntityList != null) {
            for (TagChildEntity tagEntity: tagEntityList) {
                String tag = tagEntity.getTag();
                if (TextUtils.isEmpty(tag))
                    continue;
                else {
                    String tagString = "#" + tag;
                    SpannableString tagSpanString = new SpannableString(tagString);
                    tagSpanString.setSpan(new TagClickableSpan(tagEntity), 0,
                            tagString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    append(tagSpanString);
                    append("  ");
                }
            }
        }

        if (!TextUtils.isEmpty(title)) {
            append(title);
        }
    }

    /**
     * Keeps the entity it was built for, so each span reports its own tag regardless of its
     * position in the text.
     */
    private class TagClickableSpan extends ClickableSpan {
        private TagChildEntity tagEntity;

        public TagClickableSpan(TagChildEntity tagChildEntity) {
            tagEntity = tagChildEntity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // Draws tags in the accent colour without the default link underline.
            ds.setColor(getResources().getColor(R.color.base_color_accent));
        }

        @Override
        public void onClick(View widget) {
            if (tagClickListener != null) {
                tagClickListener.onTagClick(tagEntity);
            }
        }
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public class TagLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // LinkMovementMethod returns true when the touch was handled on a clickable span.
            boolean linkMovementResult = super.onTouchEvent(widget, buffer, event);

            // a touch outside any tag is passed on as a click on the parent
            if (!linkMovementResult && event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent viewParent = widget.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) viewParent;
                    // The parent's performClick result becomes this touch's handled flag.
                    return parent.performClick();
                }
            }

            return linkMovementResult;
        }
    }

}
