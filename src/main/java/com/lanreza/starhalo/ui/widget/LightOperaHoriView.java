/*
 * A horizontal action bar for one video, offering comment, share, like, download, "more" and
 * sticker-convert actions, plus the counts shown beside them. bindData must be called first:
 * clicks do nothing until a video is bound, and the handlers use the bound presenter and stat-key
 * provider without null checks. Like toggles flow from the like view's listener into like(), which
 * updates the entity locally, forwards the change to the presenter and posts the entity on
 * EventBus. While the view is attached it also listens for DownloadEvent to show a one-time
 * "download completed" guide.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.publish.CommentDialog;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.DownloadEvent;
import com.lanreza.starhalo.helper.ContentMoreMenu;
import com.lanreza.starhalo.helper.ShareHelper;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.ShareAnimationController.ActionPresenter;
import com.lanreza.starhalo.ui.image.StickerCreateActivity;
import com.lanreza.starhalo.ui.widget.superlike.SuperLikeView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

import io.github.prototypez.appjoint.AppJoint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightOperaHoriView extends LinearLayout implements View.OnClickListener {

    protected DownloadProgressView downloadProgressView;
    protected SuperLikeView superLikeView;
    /**
     * tvBarrage is checked for null before use, so a layout without that id still works.
     */
    protected TextView tv_download_count, tv_share_count, tvBarrage;
    /**
     * Null until bindData runs; onClick and like return early while it is null.
     */
    protected VideoEntity videoEntity;
    private ActionPresenter actionPresenter;
    private StatKeyProvider statKeyProvider;

    public LightOperaHoriView(Context context) {
        super(context);
        init(context);
    }

    public LightOperaHoriView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LightOperaHoriView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor, so a subclass override runs before that subclass's own field
     * initialisers.
     */
    protected void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_light_opera, this);
        findViewById(R.id.fl_share).setOnClickListener(this);
        findViewById(R.id.fl_like).setOnClickListener(this);
        findViewById(R.id.fl_download).setOnClickListener(this);
        findViewById(R.id.fl_barrage).setOnClickListener(this);
        findViewById(R.id.fl_more).setOnClickListener(this);
        findViewById(R.id.fl_sticker).setOnClickListener(this);

        downloadProgressView = findViewById(R.id.downloadProgressView);
        superLikeView = findViewById(R.id.likeView);
        tv_download_count = findViewById(R.id.tv_download_count);
        tv_share_count = findViewById(R.id.tv_share_count);
        tvBarrage = findViewById(R.id.tv_barrage);

        // Routes the like view's toggle into like(), which may veto it and revert the view when
        // the user is not logged in.
        superLikeView.setOnLikeListener(isLike -> like(isLike));

    }


    @Override
    public void onClick(View view) {
        if (videoEntity == null)
            return;
        // Each case casts the found activity to FragmentActivity, so the view must be hosted in
        // one or these casts throw.
        switch (view.getId()) {
            case R.id.fl_barrage: //弹幕
                AppJoint.service(CommentDialog.Factory.class).create(
                        videoEntity.getItem_id(),
                        videoEntity.getAuthor() != null ? videoEntity.getAuthor().getUid() : null,
                        null, videoEntity.getAuthor(),
                        videoEntity.getSubCtype(),
                        statKeyProvider.getStatKey(),
                        d -> {
                            // A comment was added: the local count rises by one and the labels are
                            // redrawn.
                            videoEntity.setComment(videoEntity.getComment() + 1);
                            updateVideoEntity(videoEntity);
                        },
                        (d, b) -> {
                            // A comment was deleted: the comment and all its replies are
                            // subtracted, clamped at zero. Example: 5 comments minus one with 2
                            // replies gives 2; 1 comment minus one with 3 replies gives -3,
                            // clamped to 0.
                            int commentCount = videoEntity.getComment() - 1 - d.getReply_num();
                            videoEntity.setComment(commentCount < 0 ? 0 : commentCount);
                            updateVideoEntity(videoEntity);
                        }
                ).show(((FragmentActivity) AppUtils.findActivity(view)).getSupportFragmentManager(), "CommentDialog");
                break;
            case R.id.fl_share:
                shareToWhatsApp((FragmentActivity) AppUtils.findActivity(view),
                        videoEntity, statKeyProvider, actionPresenter, "video_actionbar");
                break;

            case R.id.fl_like:
                superLikeView.click();
                break;

            case R.id.fl_download:
                downloadClick((FragmentActivity) AppUtils.findActivity(view),
                        downloadProgressView,
                        videoEntity, statKeyProvider, actionPresenter, "video_actionbar");
                break;

            case R.id.fl_more:
                moreClick();
                break;

            case R.id.fl_sticker:
                StickerCreateActivity.launch((FragmentActivity) AppUtils.findActivity(view), videoEntity,statKeyProvider.getStatKey());
                // The conversion is reported after the launch call, using the same stat key.
                new FeedReporter().reportConvertSticker(statKeyProvider.getStatKey());
                break;
        }
    }

    /**
     * Unlike onClick, this does not check for a bound video, so callers must call bindData first.
     */
    public void moreClick() {
        new ContentMoreMenu((FragmentActivity) AppUtils.findActivity(this) ,
                videoEntity, actionPresenter, statKeyProvider).show();
    }

    protected void like(boolean like) {
        if (videoEntity == null)
            return;

        // When logged out, the like view is reverted to the opposite of the requested state with
        // the current count. Posting defers that until after the like view's own click handling.
        if (!ServiceLocator.get(UserService.class).isLoggedIn()) {
            superLikeView.post(() -> {
                ServiceLocator.get(UserService.class).init(getContext(), statKeyProvider.getStatKey());
                // Re-checks for null because this runs later, after the early check above.
                superLikeView.setLike(!like, videoEntity == null ? 0 : videoEntity.getLike());
            });
            return;
        }

        // Ignores a request that matches the current state, so repeated callbacks do not change
        // the count or report twice.
        if (videoEntity.isIslike() == like)
            return;

        // The presenter receives !like, the state before this change. The local count then moves
        // by one; for example, liking at 10 gives 11.
        actionPresenter.toggleLike(videoEntity, !like, statKeyProvider.getStatKey());
        videoEntity.setLike(like ? videoEntity.getLike() + 1 : videoEntity.getLike() - 1);
        videoEntity.setIslike(like);
        if (like)
            new FeedReporter().reportVideoListLike(videoEntity, statKeyProvider);
        // Posts the mutated entity itself, so subscribers receive the same object with the new
        // like state and count.
        EventBus.getDefault().post(videoEntity);
    }

    /**
     * The fields must be set before updateVideoEntity and the click handlers, which read them. The
     * sticker guide check runs on every bind.
     */
    public void bindData(VideoEntity videoEntity,ActionPresenter actionPresenter, StatKeyProvider statKeyProvider) {
        this.videoEntity = videoEntity;
        this.actionPresenter = actionPresenter;
        this.statKeyProvider = statKeyProvider;
        downloadProgressView.bindData(videoEntity);
        updateVideoEntity(videoEntity);

        showConvertTips();
    }

    /**
     * Refreshes all count labels from the entity; the comment callbacks above call this after
     * changing the count.
     */
    private void updateVideoEntity(VideoEntity videoEntity) {
        //下载数
        tv_download_count.setText(FormatUtils.formatCount(videoEntity.getDownload()));
        //分享数
        tv_share_count.setText(FormatUtils.formatCount(videoEntity.getShare()));

        if (tvBarrage != null)
            tvBarrage.setText(FormatUtils.formatCount(videoEntity.getComment()));

        //点赞状态 和 数量
        superLikeView.setLike(videoEntity.isIslike(), videoEntity.getLike());
    }

    public void showDownloadTips(DownloadEvent event) {
        // Only reacts to downloads of the bound video, matched by item id.
        if (event != null && videoEntity != null && FormatUtils.isEqual(event.content.getItem_id(), videoEntity.getItem_id())) {
            // The preference flag makes this guide appear at most once, across all instances of
            // this view.
            if (!SpUtils.getBoolean("detail_download_tips_show", false)) {
                AppUtils.showGuideView(getContext(), downloadProgressView, ScreenUtil.dpToPx(getContext(), 52),
                        0, getResources().getString(R.string.download_completed));
                SpUtils.putBoolean("detail_download_tips_show", true);
            }
        }
    }

    private void showConvertTips() {
        TextView textView = findViewById(R.id.tv_sticker);
        if (textView == null) {
            return;
        }
        boolean showConvertTips = SpUtils.getBoolean("SHOW_IMAGE_SLIDE_GET_SIMILAR_GUIDE", false);
        boolean showConvertTipsAlready = SpUtils.getBoolean("SHOW_IMAGE_STICKER_CONVERT_GUIDE", false);
        // Shows the sticker guide only after the similar-image guide has been seen and this guide
        // has not. For example, true and false shows the guide, while false and anything shows
        // nothing.
        if (showConvertTips && !showConvertTipsAlready) {
            // The 500 ms delay lets the bar lay out before the guide is anchored to it. The flag
            // is written only when the delayed block runs.
            textView.postDelayed(() -> {
                AppUtils.showGuideView(getContext(), findViewById(R.id.tv_sticker), -ScreenUtil.dpToPx(getContext(), 28),
                    0, getResources().getString(R.string.convert_image_tips), ScreenUtil.dpToPx(getContext(), 10));
                SpUtils.putBoolean("SHOW_IMAGE_STICKER_CONVERT_GUIDE", true);
            }, 500);
        }
    }

    /**
     * MAIN delivery runs the guide view on the UI thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        showDownloadTips(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistration on detach, so events arrive only while the
        // view is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static so that other views can reuse the same share path. No progress view is passed here,
     * unlike downloadClick.
     */
    public static void shareToWhatsApp(FragmentActivity activity, BaseContentEntity entity,
                                       StatKeyProvider statKeyProvider, ActionPresenter actionPresenter,
                                       String clickFrom) {
        ShareHelper.shareToWhatsApp(activity, entity, statKeyProvider, null, clickFrom, actionPresenter);
    }

    public static void downloadClick(FragmentActivity activity, DownloadProgressView downloadProgressView,
                                     BaseContentEntity entity, StatKeyProvider statKeyProvider, ActionPresenter actionPresenter,
                                     String clickFrom) {
        ShareHelper.shareOrDownload(activity, entity, statKeyProvider, downloadProgressView, clickFrom, actionPresenter);
    }
}
