/*
 * Attachment the repost row mounts for photo reposts. It adds a PhotosAttachView to the base
 * content frame, and on bind it fills the base title and author and then that view from the repost
 * data. A tap opens PostDetailActivity for the reposted post with no player tag and reports
 * playback stopped. The feed field here hides the base one, and both hold the same provider.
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
 * Attachment for local type 8. It shows the reposted post through PhotosAttachView inside the
 * base's content frame.
 */
public class ProductAttach extends RepostAttach {

    private StatKeyProvider feed;
    private ProductAttach self;
    private PhotosAttachView productView;

    public ProductAttach(Context context, ViewGroup group, StatKeyProvider provider, BasePostViewHolder holder,
        ActionPresenter callback, PostActionListener listener) {
        super(context, group, provider, holder, callback, listener);
        this.feed = provider;
        this.self = this;
        bindView(getRootView());
    }

    public void bindView(View view) {
        productView = new PhotosAttachView(context2, group, feed, innerListener);
        contentFrame.addView(productView.getRootView());
    }

    @Override
    public void bindData(PostEntity entity) {
        super.bindData(entity);
        // Gets null when the outer post had no repost data, after the base has hidden the root
        // view.
        productView.bindData(repostPost);
    }

    @Override
    public void onPostClick(View view, boolean showComment) {
        // Any missing piece makes the tap a no-op, for example a tap before the first bindData.
        if (ownPost == null || repostPost == null || feed == null) {
            return;
        }
        PostDetailActivity.launch((Activity) context2, repostPost, feed.getStatKey(),
            self.getRootView(), null, showComment);
        if (getPostCallbacks() != null) {
            getPostCallbacks().onPlayStateChanged(false);
        }
    }
}
