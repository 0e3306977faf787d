/*
 * Renders one line of comment text as styled, clickable spans: an optional bold name of the user
 * being replied to, the body, and an optional image marker made of an icon and a clickable label.
 * Each bindData call rebuilds the whole text. A click on the name posts a jump-to-user event on
 * the "key_comment_event" bus. A click on the image label hands the view, tagged with the image,
 * to the caller's listener. When EmojiManager is initialized, emoji rendering is added through a
 * lazily created EmojiTextViewHelper.
 */
package com.ixnobex.feature.comment.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.emoji.widget.EmojiTextViewHelper;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.feature.emoji.EmojiManager;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.widget.textview.QMUISpanTouchFixTextView;
import com.ixnobex.library.base.widget.textview.span.CenteredImageSpan;
import com.ixnobex.library.base.widget.textview.span.ColorClickableSpan;

import skin.support.content.res.SkinCompatResources;

public class ChildCommentView extends QMUISpanTouchFixTextView {

    /**
     * These colors are static, so every instance shares them, and each construction re-reads them
     * from the current skin in init.
     */
    private static int mImageTxtColor;
    private static int mImageTextPressColor;
    private static int clickBlack;
    private static int clickGray;
    private EmojiTextViewHelper mEmojiTextViewHelper;

    String vid;

    public ChildCommentView(Context context) {
        this(context, null, 0);
    }

    public ChildCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mImageTxtColor = SkinCompatResources.getColor(getContext(), R.color.base_txt_img);
        // ANDing with 0x40ffffff keeps the RGB bits and cuts the alpha: an opaque 0xFF112233
        // becomes 0x40112233, a faint version used as the image label's pressed color.
        mImageTextPressColor = (SkinCompatResources.getColor(getContext(), R.color.base_txt_img)) & 0x40ffffff;
        clickBlack = SkinCompatResources.getColor(getContext(), R.color.base_txt_title);
        // Same masking with 0x90 in the alpha byte, so an opaque 0xFF112233 becomes 0x90112233,
        // the name span's second, lighter color.
        clickGray = (SkinCompatResources.getColor(getContext(), R.color.base_txt_title)) & 0x90ffffff;

        setMovementMethodDefault();
        // The helper is only touched when EmojiManager reports it is initialized, and setFilters
        // and setAllCaps below apply the same check before delegating to it.
        if (EmojiManager.isInitialized()) {
            getEmojiTextViewHelper().updateTransformationMethod();
        }
    }

    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (mEmojiTextViewHelper == null) {
            mEmojiTextViewHelper = new EmojiTextViewHelper(this);
        }
        return mEmojiTextViewHelper;
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        if (EmojiManager.isInitialized()) {
            filters = getEmojiTextViewHelper().getFilters(filters);
            super.setFilters(filters);
        } else {
            super.setFilters(filters);
        }
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        if (EmojiManager.isInitialized()) {
            getEmojiTextViewHelper().setAllCaps(allCaps);
        }
    }

    /**
     * The reply-target prefix is added only when child is non-null and either comment is null or
     * the two uids differ, so a reply to one's own comment shows no name. vid is kept in a field
     * because the name span reads it when clicked.
     */
    public void bindData(String text, UserEntity comment, UserEntity child, com.ixnobex.library.base.entity.Image image, String vid, OnClickListener listener) {
        this.vid = vid;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (child != null && (comment == null || !FormatUtils.isEqual(comment.getUid(), child.getUid()))) {
            builder.append(getUserSpan(child.getNickname(), child));
            builder.append("  ");
        }
        builder.append(text);
        if (image != null) {
            builder.append(" ");
            int start = builder.length();
            builder.append("[" + "img" + "]");
            Drawable drawable = getResources().getDrawable(R.drawable.base_icon_image);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // "[img]" is five characters, so start to start + 5 covers exactly that token, and the
            // icon span draws over it instead of the text.
            builder.setSpan(new CenteredImageSpan(drawable, -100), start, start + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(" IMAGE");

            // This span runs from start to the end of the text, covering "[img] IMAGE". The image
            // is set as the clicked view's tag before the listener runs, so the listener can read
            // it from the view.
            builder.setSpan(new ColorClickableSpan(mImageTxtColor, mImageTxtColor, 0, mImageTextPressColor) {
                @Override
                public void onSpanClicked(View noteView) {
                    if (listener != null) {
                        noteView.setTag(image);
                        listener.onClick(noteView);
                    }
                }
            }, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        setText(builder);
    }

    /**
     * The whole name is both bold and clickable. The click posts a jump-user event with the given
     * user and the vid field as it stands at click time, which is the value from the latest
     * bindData.
     */
    private SpannableString getUserSpan(String name, UserEntity user) {
        SpannableString spanString = new SpannableString(name);

        spanString.setSpan(new ColorClickableSpan(clickBlack, clickGray, 0, 0) {
            @Override
            public void onSpanClicked(View view) {
                LiveEventBus.get().with("key_comment_event").setValue(CommentEvent.createJumpUserEvent(vid, user));
            }
        }, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanString;
    }


}
