/*
 * Lists the posts that a given author liked. The author ID comes from the arguments or from
 * setAuthorId, and initRefresh uses it to choose between the current user's own list type and
 * another user's. Each LikePostEvent raised from a different page reloads the list. setAuthorId
 * clears the shown posts, hands the new ID to the presenter and schedules a reload.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.presenter.BasePresenter;
import com.ixnobex.library.base.util.NumberUtil;
import com.lanreza.starhalo.account.UserSession;
import com.lanreza.starhalo.events.LikePostEvent;
import com.lanreza.starhalo.ui.home.nearby.PostListType;

public class UserLikePostFragment extends BasePostFragment {

    private String authorId;

    public static UserLikePostFragment newInstance(String authorId,String referer) {
        Bundle bundle = new Bundle();
        bundle.putString("key_author_id", authorId);

        setPrePageReferer(bundle, referer);

        UserLikePostFragment fragment = new UserLikePostFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    LikePostPresenter presenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Read before super.onViewCreated so the ID is already set for anything the superclass
        // runs, such as createDataLoader.
        authorId = getArguments().getString("key_author_id");
        super.onViewCreated(view, savedInstanceState);

        // Passing the view lifecycle owner ties this observer to the lifecycle of the fragment's view.
        LiveEventBus.get().with("LikePostEvent", LikePostEvent.class).observe(getViewLifecycleOwner(), event -> onLikeEvent(event));
    }

    // Likes made from this page are already shown, so only reload for likes made elsewhere.
    private void onLikeEvent(LikePostEvent event){
        if (!NumberUtil.isSame(event.referer, getReferer())) {
            // Posting to the list defers the reload until the current message has been handled,
            // instead of reloading inside the event callback.
            recyclerView.post(this::reloadPostsDeferred);
        }
    }

    private void reloadPostsDeferred() {
        showLoading();
    }

    @Override
    protected BasePresenter createDataLoader() {
        presenter = new LikePostPresenter(this, authorId);
        return presenter;

    }
    /**
     * Also writes the ID into the arguments, so a view created later reads the new author rather
     * than the old one.
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
        Bundle args = getArguments();
        if (args != null) {
            args.putString("key_author_id", authorId);
        }
        if (adapter != null) {
            // The old author's posts are cleared at once, so they are never shown while the new
            // list loads.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
        if (presenter != null) {
            presenter.updateAuthorId(authorId);
        }
        // With no view yet there is nothing to reload. onViewCreated will pick up the new ID from
        // the arguments.
        if (recyclerView == null) return;
        recyclerView.post(this::reloadAfterAuthorChange);
    }

    private void reloadAfterAuthorChange(){
        showLoading();
    }

    @Override
    protected int initRefresh() {
        // The current user's own likes use a different list type from another user's likes.
        if (UserSession.get().isCurrentUser(authorId)) {
            return PostListType.OWN_LIKED_POSTS;
        }
        return PostListType.USER_LIKED_POSTS;
    }

    @Override
    public String getPageTag() {
        return "lpost";
    }
}
