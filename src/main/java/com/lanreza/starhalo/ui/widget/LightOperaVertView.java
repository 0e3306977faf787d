/*
 * Vertical variant of LightOperaHoriView. It swaps in a vertical layout and rebinds the share,
 * like, download and barrage click targets and the child views that the inherited fields point to.
 * It also shows a download-complete guide bubble once, for the video currently bound.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.event.DownloadEvent;
import com.lanreza.starhalo.ui.widget.superlike.SuperLikeView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

public class LightOperaVertView extends LightOperaHoriView {
    public LightOperaVertView(Context context) {
        super(context);
    }

    public LightOperaVertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightOperaVertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the parent's setup and fills every inherited view field from the vertical layout.
     * The layout must contain each id looked up here; otherwise findViewById returns null, and the
     * call on superLikeView below fails at once.
     */
    @Override
    protected void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_light_opera_vertical, this);
        findViewById(R.id.fl_share).setOnClickListener(this);
        findViewById(R.id.fl_like).setOnClickListener(this);
        findViewById(R.id.fl_download).setOnClickListener(this);
        findViewById(R.id.fl_barrage).setOnClickListener(this);
        downloadProgressView = findViewById(R.id.downloadProgressView);
        superLikeView = findViewById(R.id.likeView);
        tv_download_count = findViewById(R.id.tv_download_count);
        tv_share_count = findViewById(R.id.tv_share_count);
        tvBarrage = findViewById(R.id.tv_barrage);
        // Like gestures from the like view go to the inherited like method, so both orientations
        // share the same like handling.
        superLikeView.setOnLikeListener(this::like);
    }

    @Override
    public void showDownloadTips(DownloadEvent event) {
        // The tip is shown at most once per stored flag. After the first display the flag is
        // persisted, and every later event returns here.
        if (SpUtils.getBoolean("moment_download_tips_show", false)) {
            return;
        }

        // Only an event for the item that is currently bound shows the tip. Events for other items
        // are ignored and leave the flag unset, so the tip can still appear later.
        if (FormatUtils.isEqual(event.content.getItem_id(), videoEntity.getItem_id())) {
            // The bubble is anchored at the download button and shifted by 15dp and -15dp, each
            // converted to pixels for the current screen density.
            AppUtils.showLeftGuideView(getContext(), findViewById(R.id.fl_download), ScreenUtil.dpToPx(getContext(), 15.0F), -ScreenUtil.dpToPx(getContext(), 15.0F), getContext().getString(R.string.download_completed));
            SpUtils.putBoolean("moment_download_tips_show", true);
        }
    }
}
