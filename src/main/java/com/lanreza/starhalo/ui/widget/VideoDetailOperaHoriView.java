/*
 * Horizontal share, like, download and more bar that overrides the inherited init to inflate
 * view_hori_gray_opera, bind the inherited fields and start the share icon's delayed animation.
 * showDownloadTips shows a download-completed guide anchored on the download progress view when a
 * download event matches the bound video. It then records a flag so later calls skip the guide.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.event.DownloadEvent;
import com.lanreza.starhalo.ui.widget.superlike.SuperLikeView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

public class VideoDetailOperaHoriView extends LightOperaHoriView {

  public VideoDetailOperaHoriView(Context context) {
    super(context);
  }

  public VideoDetailOperaHoriView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoDetailOperaHoriView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void init(Context context) {
    setOrientation(LinearLayout.HORIZONTAL);
    inflate(context, R.layout.view_hori_gray_opera, this);
    // All four tap areas send clicks to this view, which acts as their OnClickListener through the
    // inherited class.
    findViewById(R.id.fl_share).setOnClickListener(this);
    findViewById(R.id.fl_like).setOnClickListener(this);
    findViewById(R.id.fl_download).setOnClickListener(this);
    findViewById(R.id.fl_more).setOnClickListener(this);
    downloadProgressView = findViewById(R.id.downloadProgressView);
    superLikeView = findViewById(R.id.likeView);
    tv_download_count = findViewById(R.id.tv_download_count);
    tv_share_count = findViewById(R.id.tv_share_count);
    superLikeView.setOnLikeListener(isLike -> like(isLike));
    ((ShareImageView) findViewById(R.id.iv_share)).postShareAnim();
  }

  @Override
  public void showDownloadTips(DownloadEvent event) {
    // Returns early for a null event, no bound video, another item's download, or a tip already
    // recorded under detail_download_tips_show.
    if (event == null
        || videoEntity == null
        || !event.content.getItem_id().equals(videoEntity.getItem_id())
        || SpUtils.getBoolean("detail_download_tips_show", false)) {
      return;
    }
    AppUtils.showGuideView(getContext(), downloadProgressView,
        -ScreenUtil.dpToPx(getContext(), 32), 0,
        getResources().getString(R.string.download_completed));
    // Set after showing, so later events hit the early return above.
    SpUtils.putBoolean("detail_download_tips_show", true);
  }
}
