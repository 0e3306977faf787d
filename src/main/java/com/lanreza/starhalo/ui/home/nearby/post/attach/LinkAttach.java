/*
 * Attachment the repost row mounts for poll reposts. It adds a PollAttachView to the base content
 * frame, and on bind it fills the base title and author and then that view from the repost data. A
 * tap opens PostDetailActivity for the reposted post and reports playback stopped to the post
 * callbacks.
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

public class LinkAttach extends RepostAttach {

    private LinkAttach self;
    /**
     * Hides the base's feed field. Both hold the provider passed to the constructor.
     */
    private StatKeyProvider feed;
    private PollAttachView linkView;

    public LinkAttach(Context context, ViewGroup group, StatKeyProvider provider, BasePostViewHolder holder,
        ActionPresenter callback, PostActionListener listener) {
        super(context, group, provider, holder, callback, listener);
        this.feed = provider;
        this.self = this;
        bindView(getRootView());
    }

    public void bindView(View view) {
        linkView = new PollAttachView(context2, group, feed, innerListener);
        contentFrame.addView(linkView.getRootView());
    }

    @Override
    public void bindData(PostEntity entity) {
        super.bindData(entity);
        // Receives null when the outer post had no repost data, after the base has already hidden
        // the root view.
        linkView.bindData(repostPost);
    }

    @Override
    public void onPostClick(View view, boolean isBtnClick) {
        // ownPost is null until bindData runs. repostPost is null when the outer post had no
        // repost data.
        if (ownPost == null || repostPost == null || feed == null) {
            return;
        }
        // Unlike MediaAttach, no player tag is passed and the host's playback state is not
        // touched.
        PostDetailActivity.launch((Activity) context2, repostPost, feed.getStatKey(),
            self.getRootView(), null, isBtnClick);
        if (getPostCallbacks() != null) {
            getPostCallbacks().onPlayStateChanged(false);
        }
    }
}
