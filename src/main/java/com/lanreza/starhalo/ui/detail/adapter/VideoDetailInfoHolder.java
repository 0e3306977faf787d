/*
 * Shows a video's info block in the detail list: an action bar, topic tags, the title, an author
 * row with a follow button, and an optional loading image. bind stores the entity, and the click
 * handlers for the author row, follow button and tags read it later. With a null video, bind sets
 * only the top padding. The follow button checks login first and disables itself while
 * FollowHelper toggles the state. On success it redraws from the author entity. The
 * StatKeyProvider supplies the referer used for navigation, login and tag reporting.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.ui.user.FollowHelper;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.VideoDetailOperaHoriView;
import com.lanreza.starhalo.utils.AppUtils;

/**
 * Description: 视频内容和基础操作区
 */

public class VideoDetailInfoHolder extends BaseViewHolder implements View.OnClickListener {

    public static VideoDetailInfoHolder create(ViewGroup parent, ShareAnimationController.ActionPresenter operaListener, StatKeyProvider provider) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_video_detail_data_1, parent, false);
        return new VideoDetailInfoHolder(view, operaListener, provider);
    }

    private ShareAnimationController.ActionPresenter operaListener;
    private StatKeyProvider callback;
    private VideoEntity video;

    public VideoDetailInfoHolder(View v, ShareAnimationController.ActionPresenter operaListener, StatKeyProvider callback) {
        super(v);

        this.operaListener = operaListener;
        this.callback = callback;
    }

    /**
     * 绑定视频数据
     *
     * @param video 数据
     */
    public void bind(VideoEntity video, boolean showLoading, int firstItemTopMargin) {

        this.video = video;

        // The top padding is applied before the null check, so the row keeps the requested offset
        // even with no data.
        itemView.setPadding(itemView.getPaddingLeft(),
                    firstItemTopMargin,
                    itemView.getPaddingRight(),
                    itemView.getPaddingBottom());

        if (video == null) {
            return;
        }

        VideoDetailOperaHoriView detailOpera = getView(R.id.detailOpera);
        detailOpera.bindData(video, operaListener, callback);

        boolean gifType = VideoEntity.isGifType(video);

        FlexboxLayout tagsContainer = getView(R.id.flexbox);

        // Tags are hidden for gifs and for null or empty tag lists. Otherwise the container is
        // cleared first, so rebinding does not add the tags twice.
        if (video.getNtags() == null || video.getNtags().isEmpty() || gifType) {
            tagsContainer.setVisibility(View.GONE);

        } else {
            tagsContainer.setVisibility(View.VISIBLE);
            tagsContainer.removeAllViews();
            for (TagChildEntity tag : video.getNtags()) {
                View tagView = createTagView(tag);
                tagsContainer.addView(tagView);
            }
        }

        TextView tvTitle = getView(R.id.tvTitle);
        tvTitle.setText(video.getTitle());

        // for gif, title always hidden
        tvTitle.setVisibility(gifType || TextUtils.isEmpty(video.getTitle()) ? View.GONE : View.VISIBLE);

        UserEntity d = video.getAuthor();

        // The author row and follow button get their click listeners only when an author exists.
        if (d != null) {
            HeadView headView = getView(R.id.ivAvatar);
            headView.bindData(d.getAvatar(), d.getVerified());
            setText(R.id.tvUsername, d.getNickname());

            updateFollowState(d);

            getView(R.id.ll_user).setOnClickListener(this);
            getView(R.id.tvFollow).setOnClickListener(this);
        }

        ImageView ivLoad = getView(R.id.iv_load);
        if (showLoading) {
            ivLoad.setVisibility(View.VISIBLE);
            // Gif items use the home loading drawable; other items use the detail one.
            ImageLoaderHolder.getInstance().getLoader().displayResource(ivLoad.getContext(), ivLoad, gifType ? R.drawable.img_home_loading : R.drawable.img_video_detail_rcm_load);
        } else {
            ivLoad.setVisibility(View.GONE);
        }

    }

    private void updateFollowState(UserEntity d) {
        TextView tvFollow = getView(R.id.tvFollow);
        // Example: is_following 0 and a uid other than the logged-in user's shows the button,
        // selected, with "+ follow" text. Is_following 1, or the user's own uid, hides it.
        tvFollow.setVisibility(d.getIs_following() == 0 && !FormatUtils.isEqual(d.getUid(), UserManager.getInstance().getUid()) ? View.VISIBLE : View.GONE);
        tvFollow.setSelected(d.getIs_following() == 0);
        Resources res = itemView.getResources();
        tvFollow.setText(d.getIs_following() == 0 ? "+ " + res.getString(R.string.follow) : res.getString(R.string.unfollow));
    }

    private View createTagView(TagChildEntity entity) {
        View tagView = AppUtils.createAccentTextView(itemView.getContext(), entity.getTag(), true);
        tagView.setMinimumHeight(0);

        tagView.setOnClickListener(v -> onTagClick(entity, v));
        return tagView;
    }

    private void onTagClick(TagChildEntity entity, View v) {
        // video is set here, because tags are only created after bind has received a non-null
        // video.
        TopicHomeFragment.openTopicHomeWithReferer(itemView.getContext(), entity, video.getLang(), callback.getReferer());
        new FeedReporter().reportTagClickForEntity(video, entity, callback, "other");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_user:
                // The author row only has a listener after a non-null bind, but the guard still
                // stops a click before any data.
                if (video == null) {
                    return;
                }
                UserProfileFragment.open(AppUtils.findActivity(v), video.getAuthor(), callback.getReferer());
                break;

            case R.id.tvFollow:
                if (video == null || video.getAuthor() == null) {
                    return;
                }

                TextView followView = getView(R.id.tvFollow);

                // A logged-out user is sent to login and no follow request is made.
                if (!UserManager.getInstance().isLoggedIn()) {
                    new LoginHelper(callback.getReferer(), true).login(v.getContext());
                    return;
                }

                UserEntity author = video.getAuthor();
                // Disabling the button blocks repeated taps until a callback re-enables it on
                // success or failure.
                followView.setEnabled(false);
                new FollowHelper().toggleFollow(author, callback.getReferer(), new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess(boolean followed) {
                        // The display is redrawn from the author entity's fields, not from the
                        // followed argument.
                        updateFollowState(author);
                        if (followed) ToastUtils.showShortAsync(R.string.thank_you_following);
                        followView.setEnabled(true);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showShortAsync(R.string.failed_to_follow);
                        followView.setEnabled(true);
                    }
                });
                break;
        }

    }
}
