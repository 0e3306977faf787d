/*
 * Shows the posts a given author liked, refreshing when a like happens elsewhere in the app and
 * restarting the list when the author changes. The author id comes from the arguments under
 * "key_author_id" and is passed to LikedPostPresenter, which fetches the pages.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.event.AuthResultEvent;
import com.lanreza.starhalo.ui.home.nearby.NearbyConfig;

public class LikedPostFragment extends UserPostListFragment {

    private String authorId;
    LikedPostPresenter presenter;

    /**
     * Stores the author and the previous page's referer in the arguments, so onViewCreated can
     * read the author back even after the fragment is recreated.
     */
    public static LikedPostFragment newInstance(String authorId, String preReferer) {
        Bundle args = new Bundle();
        args.putString("key_author_id", authorId);
        setPrePageReferer(args, preReferer);
        LikedPostFragment fragment = new LikedPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This is set before super.onViewCreated so that createPresenter and getLayoutMode
        // already see the author if the base setup calls them.
        authorId = getArguments().getString("key_author_id");
        super.onViewCreated(view, savedInstanceState);

        // The observer is tied to the view lifecycle, so it stops delivering once the view is
        // destroyed.
        LiveEventBus.get()
                .with("LikePostEvent", AuthResultEvent.class)
                .observe(getViewLifecycleOwner(), event -> onLikeEvent(event));
    }

    private void onLikeEvent(AuthResultEvent event) {

        // A like whose message equals this page's own referer came from this page and is ignored.
        // Any other like triggers a refresh, posted to the list so it runs after the current UI
        // work.
        if (!FormatUtils.isEqual(event.message, getReferer())) {
            recyclerView.post(() -> onLikedRefresh());
        }
    }

    private void onLikedRefresh() {
        startRefresh();
    }

    @Override
    protected LoadingView createPresenter() {
        presenter = new LikedPostPresenter(this, authorId);
        return presenter;
    }

    /**
     * Updates the arguments so recreation keeps the new author, empties the shown list at once,
     * resets the presenter's page to 1, and posts a refresh. Each step is skipped when its object
     * does not exist yet.
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
        if (getArguments() != null) {
            getArguments().putString("key_author_id", authorId);
        }
        if (adapter != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
        if (presenter != null) {
            presenter.setAuthorId(authorId);
        }
        if (recyclerView != null) {
            recyclerView.post(() -> refreshPosts());
        }
    }

    private void refreshPosts() {
        startRefresh();
    }

    @Override
    protected int getLayoutMode() {
        // Own profile and other users' profiles use different layout modes.
        if (UserManager.getInstance().isCurrentUser(authorId)) {
            return NearbyConfig.LAYOUT_SELF;
        } else {
            return NearbyConfig.LAYOUT_OTHER;
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "lpost";
    }
}
