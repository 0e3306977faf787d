/*
 * Attachment the repost row mounts for article reposts. The base draws the title and author from
 * the repost data, and this class binds that same post into its content view. A tap opens
 * PostDetailActivity for the reposted post with no player tag, then reports playback stopped to
 * the post callbacks. The feed field here hides the base one, and both are set to the same
 * provider.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.ui.home.ShareAnimationController.ActionPresenter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity;
import com.lanreza.starhalo.ui.home.nearby.post.BasePostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener;

/**
 * Attachment for local type 9. It shows the reposted post through ArticleAttachViewHolder inside
 * the base's content frame.
 */
public class PollAttach extends RepostAttach {

    private ArticleAttachViewHolder pollView;
    private StatKeyProvider feed;
    private PollAttach self;

    public PollAttach(Context context, ViewGroup group, StatKeyProvider provider, BasePostViewHolder holder,
        ActionPresenter callback, PostActionListener listener) {
        super(context, group, provider, holder, callback, listener);
        this.feed = provider;
        this.self = this;
        bindView(getRootView());
    }

    public void bindView(View view) {
        pollView = new ArticleAttachViewHolder(context2, group, feed, innerListener);
        contentFrame.addView(pollView.getRootView());
    }

    @Override
    public void bindData(PostEntity entity) {
        super.bindData(entity);
        // Gets null when the outer post had no repost data, after the base has hidden the root
        // view.
        pollView.bindPost(repostPost);
    }

    @Override
    public void onPostClick(View view, boolean isBtnClick) {
        // Any missing piece makes the tap a no-op, for example a tap before the first bindData.
        if (ownPost == null || repostPost == null || feed == null) {
            return;
        }
        PostDetailActivity.launch((Activity) context2, repostPost, feed.getStatKey(),
            self.getRootView(), null, isBtnClick);
        if (getPostCallbacks() != null) {
            getPostCallbacks().onPlayStateChanged(false);
        }
    }
}
