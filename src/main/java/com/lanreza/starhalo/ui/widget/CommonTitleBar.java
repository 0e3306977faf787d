/*
 * A title bar that inflates a three-slot layout (left, middle, right) into itself and keeps
 * references to its child views, so callers can change text, icons, colors, visibility, click
 * listeners and backgrounds after construction. The constructor reads an optional title from the
 * ctb_title XML attribute, inflates the layout and looks up each child by id before applying the
 * title. Every setter relies on those lookups having run. The add-view methods append any view
 * into one of the three slot containers, optionally clearing that slot first.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreza.starhalo.R;

public class CommonTitleBar extends RelativeLayout {

    private RelativeLayout leftLayout;
    private RelativeLayout middleLayout;
    private RelativeLayout rightLayout;
    private ImageView leftImage;
    private ImageView leftDividerImage;
    private TextView leftTextView;
    private TextView middleTitle;
    private ImageView rightImage;
    private TextView rightTextView;

    private View titleLayout;
    private View mRightTipsView;


    /**
     * Delegates with no attributes, so the title attribute reads as null and the middle title
     * starts empty.
     */
    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the title is read, so the array is recycled right away, before inflation.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        String text = ta.getString(R.styleable.CommonTitleBar_ctb_title);
        ta.recycle();
        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // the findViewById calls below search inside them.
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
        titleLayout = findViewById(com.ixnobex.feature.privatemessage.R.id.title_bar);
        leftLayout = findViewById(R.id.title_bar_left);
        middleLayout = findViewById(R.id.title_bar_middle);
        rightLayout = findViewById(R.id.title_bar_right);
        leftImage = findViewById(R.id.title_bar_left_image);
        leftDividerImage = findViewById(R.id.title_bar_left_image_divider);
        leftTextView = findViewById(R.id.title_bar_left_text);
        middleTitle = findViewById(R.id.middle_text);
        // A title missing from XML arrives here as null, which leaves the text empty.
        middleTitle.setText(text);
        rightImage = findViewById(R.id.title_bar_right_imageview);
        rightTextView = findViewById(R.id.title_bar_right_textview);
        mRightTipsView = findViewById(R.id.title_bar_right_textview_tips);

        setLeftDividerImageAlpha(255);
    }

    /**
     * 向左边头部添加 view
     */
    public void addViewOnLeft(View view) {
        // Appends without clearing, so views already in the left slot stay and the new one is
        // added after them.
        addViewOnLeft(view, false);
    }

    /**
     * A view can have only one parent, so passing a view that is already attached elsewhere makes
     * addView throw unless it is removed first.
     */
    public void addViewOnLeft(View view, boolean clearAll) {
        if (clearAll) {
            leftLayout.removeAllViews();
        }
        leftLayout.addView(view);
    }

    /**
     * 向中间头部添加 view
     */
    public void addViewOnMiddle(View view) {
        addViewOnMiddle(view, false);
    }

    public void addViewOnMiddle(View view, boolean clearAll) {
        if (clearAll) {
            middleLayout.removeAllViews();
        }
        middleLayout.addView(view);
    }

    /**
     * 向右边头部添加 view
     */
    public void addViewOnRight(View view) {
        addViewOnRight(view, false);
    }

    public void addViewOnRight(View view, boolean clearAllView) {
        if (clearAllView) {
            rightLayout.removeAllViews();
        }
        rightLayout.addView(view);
    }

    public void setLeftDividerImageAlpha(int alpha) {
    }

    public void setLeftImageClickListener(View.OnClickListener l) {
        leftImage.setOnClickListener(l);
    }

    public void setRightImageClickListener(View.OnClickListener l) {
        rightImage.setOnClickListener(l);
    }

    public void setRightTvClickListener(View.OnClickListener l) {
        rightTextView.setOnClickListener(l);
    }


    public void setLeftTvText(String text) {
        leftTextView.setText(text);
    }

    public void setLeftTvText(int stringId) {
        leftTextView.setText(stringId);
    }

    public void setLeftTvTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    public void setMiddleTitle(String text) {
        middleTitle.setText(text);
    }

    public void setMiddleTitleColor(int color) {
        middleTitle.setTextColor(color);
    }

    public void setMiddleTitle(int resId) {
        middleTitle.setText(resId);
    }

    /**
     * The size is interpreted in dp, so 18 means 18 density-independent pixels; setRightTvTextSize
     * instead lets the caller choose the unit.
     */
    public void setMiddleTitleSize(float size) {
        middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setRightImageResource(int res) {
        rightImage.setImageResource(res);
    }

    public View getRightImageView() {
        return rightImage;
    }

    public void setRightTvText(String text) {
        rightTextView.setText(text);
    }


    public void setRightTvText(int stringId) {
        rightTextView.setText(stringId);
    }

    /**
     * Returns the TextView itself rather than its text, so callers can style it directly.
     */
    public TextView getRightTvText() {
        return rightTextView;
    }

    public void setRightTvTextSize(int unit, float size) {
        rightTextView.setTextSize(unit, size);
    }

    public void setRightTvColor(int color) {
        rightTextView.setTextColor(color);
    }

    public void setLeftTvVisible(int visible) {
        leftTextView.setVisibility(visible);
    }


    public void setRightImageVisible(int visible) {
        rightImage.setVisibility(visible);
    }

    public void setLeftImageVisible(int visible) {
        leftImage.setVisibility(visible);
    }

    public void setRightTvVisible(int visible) {
        rightTextView.setVisibility(visible);
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the tips view takes no layout space while off.
     */
    public void setRightTipsVisible(boolean visible) {
        if (visible) {
            mRightTipsView.setVisibility(VISIBLE);
        } else {
            mRightTipsView.setVisibility(GONE);
        }
    }

    public void setTitleBackgroundResource(int resId) {
        titleLayout.setBackgroundResource(resId);
    }

    /**
     * The argument is resolved through getResources().getColor, so it must be a color resource id,
     * not a raw ARGB value.
     */
    public void setTitleBackgroudColor(int drawableId) {
        titleLayout.setBackgroundColor(getResources().getColor(drawableId));
    }

    public void setLeftImageResource(int id) {
        leftImage.setImageResource(id);
    }

    public void setLeftImageBackground(int id) {
        leftImage.setBackgroundResource(id);
    }

    public void setRightTvBackground(int id) {
        rightTextView.setBackgroundResource(id);
    }

    /**
     * The title layout must already have a background; mutate() gives this view its own drawable
     * state, so an alpha from 0 (transparent) to 255 (opaque) does not change other views using
     * the same resource.
     */
    public void setTitleAlpha(int alpha) {
        titleLayout.getBackground().mutate().setAlpha(alpha);
    }

    /**
     * Changes the alpha of the left image's background, not its image, so a background must be set
     * first, for example through setLeftImageBackground.
     */
    public void setLeftImageAlpha(int alpha) {
        leftImage.getBackground().mutate().setAlpha(alpha);
    }

    public void setRightImageAlpha(int alpha) {
        rightImage.getBackground().mutate().setAlpha(alpha);
    }
}
