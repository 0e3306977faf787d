/*
 * Keeps the raw text, and on each setText copies it into a spannable with link spans for the kinds
 * in the auto link mask. The spans are coloured from the link colours, or blue on transparent when
 * none are set. Taps go through a wrapper to whichever OnLinkClickListener is set at tap time.
 * Changing the mask relinks the kept text.
 */
package com.ixnobex.library.base.widget.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;

import com.ixnobex.library.base.widget.textview.link.QMUILinkify;

/**
 * A text view that turns the web urls, mail addresses and phone numbers in its text (as chosen by
 * the auto link mask) into links and reports a tapped link to its OnLinkClickListener.
 */
public class QMUILinkTextView extends QMUISpanTouchFixTextView {

    private int autoLinkMask = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS;
    private ColorStateList linkTextColor;
    private ColorStateList linkBgColor;
    private OnLinkClickListener onLinkClickListener;
    private CharSequence originText;

    public QMUILinkTextView(Context context) {
        this(context, null);
    }

    public QMUILinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkTextColor = getLinkTextColors();
        setMovementMethodDefault();
        // Any setText run inside the superclass constructor saw this mask as 0, because field
        // initializers run only after it, so that text went in plain. This sets it again with
        // links.
        applyLinks();
    }

    public QMUILinkTextView(Context context, ColorStateList linkTextColor, ColorStateList linkBgColor) {
        this(context, null);
        // These colours apply from the next setText; text already set by the chained constructor
        // keeps the earlier ones.
        this.linkTextColor = linkTextColor;
        this.linkBgColor = linkBgColor;
    }

    public void setAutoLinkMaskCompat(int mask) {
        autoLinkMask = mask;
        applyLinks();
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        onLinkClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Kept unlinked so that a new mask relinks from the original rather than from spans
        // already added.
        originText = text;
        if (text == null || autoLinkMask == 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int textColor = linkTextColor == null ? Color.BLUE : linkTextColor.getDefaultColor();
        int bgColor = linkBgColor == null ? Color.TRANSPARENT : linkBgColor.getDefaultColor();
        // The wrapper reads the listener field at tap time, so a listener set after the text still
        // gets the taps.
        QMUILinkify.addLinks(builder, autoLinkMask, textColor, bgColor, new OnLinkClickListener() {
            @Override
            public void onTelLinkClick(String phoneNumber) {
                if (onLinkClickListener != null) {
                    onLinkClickListener.onTelLinkClick(phoneNumber);
                }
            }

            @Override
            public void onMailLinkClick(String mailAddress) {
                if (onLinkClickListener != null) {
                    onLinkClickListener.onMailLinkClick(mailAddress);
                }
            }

            @Override
            public void onWebUrlLinkClick(String url) {
                if (onLinkClickListener != null) {
                    onLinkClickListener.onWebUrlLinkClick(url);
                }
            }
        });
        super.setText(builder, BufferType.SPANNABLE);
    }

    private void applyLinks() {
        if (originText != null) {
            setText(originText);
        }
    }

    public interface OnLinkClickListener {
        void onTelLinkClick(String phoneNumber);

        void onMailLinkClick(String mailAddress);

        void onWebUrlLinkClick(String url);
    }
}
