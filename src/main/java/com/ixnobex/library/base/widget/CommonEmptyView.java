/*
 * Vertical placeholder layout built in code: an image with a hint text below it, both centred
 * horizontally. Spacing and the text's maximum width go through ScreenUtil.dpToPx. The getters let
 * callers restyle the children after construction.
 */
package com.ixnobex.library.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreza.starhalo.utils.ScreenUtil;

public class CommonEmptyView extends LinearLayout {

    ImageView imageView;
    TextView textView;
    int imgRes;
    String emptyText;

    /**
     * The image resource and text are stored before init runs, because init reads them to fill the
     * children.
     */
    public CommonEmptyView(Context context, int imgRes, String text) {
        super(context);
        this.imgRes = imgRes;
        this.emptyText = text;
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        imageView = new ImageView(context);
        imageView.setImageResource(imgRes);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = ScreenUtil.dpToPx(context, 48);
        addView(imageView, layoutParams);

        textView = new TextView(context);
        textView.setText(emptyText);
        // The one-argument setTextSize uses sp units.
        textView.setTextSize(14);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.parseColor("#B6C0C7"));
        textView.setMaxWidth(ScreenUtil.dpToPx(context,250));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Adds extra spacing to the normal line height and leaves the multiplier at 1.
        textView.setLineSpacing(ScreenUtil.dpToPx(getContext(), 2), 1.0f);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = ScreenUtil.dpToPx(context, 12);
        addView(textView, layoutParams);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }
}
