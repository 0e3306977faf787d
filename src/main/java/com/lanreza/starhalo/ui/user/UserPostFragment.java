/*
 * Shows the posts written by one author, with extra behavior when that author is the logged-in
 * user. Only on the user's own page does it listen for upload and delete events. An upload marks
 * the list stale so it reloads when the fragment becomes visible, and a delete removes the
 * matching item in place. The author id is read from the arguments and handed to
 * UserPostPresenter, which fetches the pages.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.event.ResetEvent;
import com.lanreza.starhalo.ui.home.StatKeyProvider;

import java.util.Iterator;

public class UserPostFragment extends UserPostListFragment implements StatKeyProvider, PostListContract.PostListView {

    private String authorId;
    private UserPostPresenter presenter;

    public static UserPostFragment newInstance(String authorId, String preReferer) {
        Bundle args = new Bundle();
        args.putString("key_author_id", authorId);
        setPrePageReferer(args, preReferer);
        UserPostFragment fragment = new UserPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(@Nullable Bundle bundle) {
        // Read before super.initData so that createPresenter already has the author if the base
        // setup calls it during that step.
        authorId = getArguments().getString("key_author_id");
        super.initData(bundle);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // isSelfPage is checked once here, so a later setAuthorId neither adds nor removes these
        // observers.
        if (isSelfPage()) {
            LiveEventBus.get()
                    .with("UploadPostEvent", ResetEvent.class)
                    .observe(getViewLifecycleOwner(), event -> onUploadEvent(event));

            LiveEventBus.get()
                    .with("DeletePostEvent", BaseContentEntity.class)
                    .observe(getViewLifecycleOwner(), entity -> onPostDeleted(entity));
        }
    }

    /**
     * Set by an upload event and cleared at the next onSupportVisible, just before its refresh is
     * posted.
     */
    private boolean needRefresh;
    /**
     * This only marks the list stale; the reload happens at the next onSupportVisible.
     */
    private void onUploadEvent(ResetEvent event) {
        needRefresh = true;
    }

    /**
     * Removes only the first item whose item id equals the deleted entity's, then redraws; if none
     * matches, the list is left as is.
     */
    private void onPostDeleted(BaseContentEntity entity) {
        Iterator<PostEntity> iterator = adapter.getData().iterator();
        while (iterator.hasNext()) {
            PostEntity next = iterator.next();
            if (FormatUtils.isEqual(next.getItem_id(), entity.getItem_id())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The flag is cleared before posting, so one upload event yields one refresh.
        if (needRefresh) {
            needRefresh = false;
            recyclerView.post(() -> refreshOnResume());
        }
    }

    private void refreshOnResume() {
        startRefresh();
    }

    @Override
    protected LoadingView createPresenter() {
        presenter = new UserPostPresenter(this, authorId);
        return presenter;
    }

    /**
     * Same sequence as the liked-posts list: persist the author in the arguments, clear the shown
     * items, reset the presenter's page and post a refresh. Each step is skipped if its object is
     * not ready.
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
            recyclerView.post(() -> refreshAfterAuthorChange());
        }
    }

    private void refreshAfterAuthorChange() {
        startRefresh();
    }

    @Override
    protected View getEmptyView() {
        // The user's own empty list gets an image with a prompt to create a first post; other
        // authors get the default empty view.
        if (isSelfPage()) {
            return new CommonEmptyView(getActivity(), R.drawable.img_empty,
                    getString(R.string.create_your_first_post));
        }
        return super.getEmptyView();
    }

    /**
     * True only when a user is logged in and their id equals this page's author id.
     */
    public boolean isSelfPage() {
        return ServiceLocator.get(UserService.class).isLoggedIn()
                && FormatUtils.isEqual(authorId,
                ServiceLocator.get(UserService.class).getUserId());
    }

    @Override
    public String getReferrerSuffix() {
        return "upost";
    }
}
