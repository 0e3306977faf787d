/*
 * Provides the shared binding and click handling for a feed card's action bar: author header,
 * like, download, share and comment counts. A subclass calls bindEntity to store the content and
 * redraw every count from it, and it supplies onOperaClick for opening the item and getStatsHelper
 * for the presenter that receives like and click events. Like toggles change the entity's flag and
 * count in place, and the view is then redrawn from the entity. Source keys and reporting go
 * through the HomeFeedDelegate given at construction, and onClick ignores taps until bindEntity
 * has set content.
 */
package com.lanreza.starhalo.ui.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.helper.ShareHelper;
import com.lanreza.starhalo.ui.home.ClickStat;
import com.lanreza.starhalo.ui.home.HomeFeedDelegate;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.DownloadProgressView;
import com.lanreza.starhalo.ui.widget.ShareImageView;
import com.lanreza.starhalo.ui.widget.superlike.SuperLikeView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

public abstract class BaseFeedOperaViewHolder
        extends BaseViewHolder implements View.OnClickListener {
    /**
     * Supplies the stat source, feed reporter and playback state used by this class and its
     * subclasses.
     */
    protected HomeFeedDelegate callback;
    /**
     * Set by bindEntity; refreshViews, the like handlers and every click action read it without a
     * null check of their own.
     */
    public BaseContentEntity content;
    protected DownloadProgressView downloadView;
    protected ShareImageView shareView;
    protected ImageView barrageView;
    /**
     * 2.5dp converted to pixels for the current display density.
     */
    int iconPadding;

    public BaseFeedOperaViewHolder(View itemView, HomeFeedDelegate callback) {
        super(itemView);
        this.callback = callback;
        downloadView = getView(R.id.downloadProgressView);
        iconPadding = ScreenUtil.dpToPx(itemView.getContext(), 2.5f);
        shareView = getView(R.id.iv_share);
        barrageView = getView(R.id.iv_barrage);

        // These views, with ll_bottom_opera below, all route to onClick, which dispatches on the
        // view id.
        getView(R.id.ll_download).setOnClickListener(this);
        getView(R.id.ll_share_count).setOnClickListener(this);
        getView(R.id.ivAvatar).setOnClickListener(this);
        getView(R.id.tvName).setOnClickListener(this);
        getView(R.id.ll_comment).setOnClickListener(this);

        SuperLikeView likeView = getView(R.id.likeView);
        // Like toggles bypass onClick and go straight to handleLike with the state the view
        // switched to.
        likeView.setOnLikeListener(like -> handleLike(likeView, itemView, like));
        getView(R.id.ll_bottom_opera).setOnClickListener(this);
    }

    /**
     * When no user is logged in, nothing is recorded; doLike is queued on the like view's message
     * queue so it runs after this listener call returns. Otherwise the entity takes the new state
     * and the view is redrawn from the entity.
     */
    private void handleLike(SuperLikeView likeView,View itemView,boolean isLike) {
        if (!ServiceLocator.get(UserService.class).isLoggedIn()) {
            likeView.post(new Runnable() {
                @Override
                public void run() {
                    doLike(itemView,isLike);
                }
            });
            return;
        }

        setLiked(isLike);
        updateLikeView(content.isIslike(), content.getLike());
    }

    /**
     * Calls UserService.init with the card's context and source, then redraws the like view with
     * the opposite of the requested state and the unchanged count, so the toggle appears undone.
     */
    private void doLike(View itemView,boolean isLike) {
        ServiceLocator.get(UserService.class).init(itemView.getContext(),
                callback.getStatKeyProvider().getSource());
        updateLikeView(!isLike, content.getLike());
    }


    protected void bindEntity(BaseContentEntity content) {
        this.content = content;
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        if (content == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ivAvatar:
            case R.id.tvName:
                openAuthor(v);
                break;

            case R.id.ll_download:
                downloadWithTrack(downloadView, "video_actionbar");
                break;
            // The share-count button goes through commentWithTrack, which shares via
            // ShareHelper.shareToWhatsApp.
            case R.id.ll_share_count:
                commentWithTrack("video_actionbar");
                break;
            // Opens the item with toComment true, then notifies the feed reporter with the item
            // id.
            case R.id.ll_comment:
                onOperaClick(v, true);
                callback.getFeedReporter().reportCommentsClick(callback.getStatKeyProvider().getSource(),
                        content.getItemId());
                break;
            case R.id.ll_bottom_opera:
                onOperaClick(v, false);
                break;
        }
    }

    /**
     * Cards without an author ignore taps on the avatar and the name.
     */
    protected void openAuthor(View v) {
        if (content.getAuthor() != null) {
            UserProfileFragment.open(AppUtils.findActivity(v),
                    content.getAuthor(), callback.getStatKeyProvider().getSource());
        }
    }

    protected abstract void onOperaClick(View v, boolean toComment);

    /**
     * Casts the view's context to FragmentActivity, so the card must be shown inside one or the
     * cast throws.
     */
    protected void downloadWithTrack(DownloadProgressView v, String from) {
        ShareHelper.shareOrDownload(((FragmentActivity) v.getContext()),
                content, callback.getStatKeyProvider(), v, from, getStatsHelper());
    }

    /**
     * downloadView serves both as the source of the activity and as the progress view handed to
     * ShareHelper.
     */
    protected void shareWithTrack(String from) {
        ShareHelper.shareToFacebook(((FragmentActivity) downloadView.getContext()),
                content, callback.getStatKeyProvider(), downloadView, from, getStatsHelper());
    }

    protected void commentWithTrack(String from) {
        ShareHelper.shareToWhatsApp(((FragmentActivity) downloadView.getContext()),
                content, callback.getStatKeyProvider(), downloadView, from, getStatsHelper());
    }

    protected abstract ShareAnimationController.ActionPresenter getStatsHelper();

    protected void setLiked(boolean currentLiked) {
        // Does nothing if the state is unchanged, so repeated calls never count twice. The flag
        // passed to onLikeStateChanged is the state before the change. The count moves by one, e.g. 10 →
        // 11 on like.
        if (currentLiked == content.isIslike()) return;
        content.setIslike(currentLiked);
        if (!currentLiked) {
            getStatsHelper().onLikeStateChanged(content, true, callback.getStatKeyProvider().getSource());
            content.setLike(content.getLike() - 1);
        } else {
            getStatsHelper().onLikeStateChanged(content, false, callback.getStatKeyProvider().getSource());
            content.setLike(content.getLike() + 1);
            callback.getFeedReporter().reportVideoListLike(content, callback.getStatKeyProvider());
        }

        // Only a new like is sent to ClickStat, together with the activity's support fragment
        // manager.
        if (currentLiked) {
            FragmentManager groupFrom = ((FragmentActivity) downloadView.getContext())
                    .getSupportFragmentManager();
            ClickStat.report("like_times", groupFrom, "list_like");
        }
    }



    /**
     * Redraws all counts and the author header from content, so content must be non-null.
     * INVISIBLE rather than GONE keeps the avatar's space in the layout when there is no author.
     */
    public void refreshViews() {
        setText(R.id.tv_opera_comment_count, FormatUtils.formatCount(content.getComment()));
        setText(R.id.tv_share_count, FormatUtils.formatCount(
                content.getShare()));
        updateLikeView(content.isIslike(), content.getLike());
        setText(R.id.tv_download_count, FormatUtils.formatCount(
                content.getDownload()));
        downloadView.bindData(content);
        HeadView headView = getView(R.id.ivAvatar);
        if (content.getAuthor() != null) {
            headView.setVisibility(View.VISIBLE);
            headView.bindData(content.getAuthor().getAvatar(),content.getAuthor().getVerified());
            setText(R.id.tvName, content.getAuthor().getNickname());
        } else {
            headView.setVisibility(View.INVISIBLE);
            setText(R.id.tvName, "");
        }
    }

    /**
     * The count is narrowed to int for SuperLikeView, so values above Integer.MAX_VALUE wrap
     * there. When the layout also has tv_like_count, the like view's own text is cleared and the
     * formatted long count is shown in that TextView instead.
     */
    public void updateLikeView(boolean isLiked, long likeCount) {
        SuperLikeView likeView = getView(R.id.likeView);
        likeView.setLike(isLiked, (int) likeCount);
        TextView textView = getView(R.id.tv_like_count);
        if (textView != null) {
            likeView.setText(null);
            textView.setText(FormatUtils.formatCount(likeCount));
        }
    }
}
