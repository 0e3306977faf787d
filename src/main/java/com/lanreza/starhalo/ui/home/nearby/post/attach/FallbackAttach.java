/*
 * Attachment for any repost type the row does not match. It hides the author header and shows a
 * RepostNotSupportAttachView in the content frame. Since bindData and onPostClick are empty, the
 * title and author stay unfilled and taps on the top layout or title do nothing.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.ui.home.ShareAnimationController.ActionPresenter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.nearby.post.BasePostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener;

public class FallbackAttach extends RepostAttach {

    private RepostNotSupportAttachView fallbackView;

    public FallbackAttach(Context context, ViewGroup group, StatKeyProvider provider, BasePostViewHolder holder,
        ActionPresenter callback, PostActionListener listener) {
        super(context, group, provider, holder, callback, listener);
        bindView(getRootView());
    }

    public void bindView(View view) {
        topLayout.setVisibility(View.GONE);
        fallbackView = new RepostNotSupportAttachView(context2, group, feed, innerListener);
        contentFrame.addView(fallbackView.getRootView());
    }

    /**
     * Skips the base bindData, so repostPost stays null and header or nickname taps return early.
     */
    @Override
    public void bindData(PostEntity entity) {
    }

    @Override public void onPostClick(View view, boolean isBtnClick) {

    }
}
