/*
 * Shows a list of posts loaded by FollowPostPresenter and puts local upload placeholders at its
 * top. Pages come back through showListPage. Stored uploads arrive at onUploadListLoaded after
 * onLazyInitView calls loadUploads, new uploads arrive as StartUploadEvent, and
 * replaceUploadingPost swaps a placeholder for its server post. Deleted posts are taken out, and
 * login, logout and the follow snackbar each start a refresh from the top. Adapter data and
 * presenter state are saved and restored through the instance state Bundle.
 */
package com.lanreza.starhalo.ui.user;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.snackbar.Snackbar;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.event.StartUploadEvent;
import com.lanreza.starhalo.helper.ExposureTracker;
import com.lanreza.starhalo.ui.home.FeedConfig;
import com.lanreza.starhalo.ui.home.InfiniteScrollListener;
import com.lanreza.starhalo.ui.home.ListCacheManager;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.nearby.NearbyConfig;
import com.lanreza.starhalo.ui.widget.PageErrorView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostMixFragment extends BaseListFragment<PostMixUIEntity> implements FeedConfig, StatKeyProvider, PostMixContract.PostMixView {

    private PostMixAdapter postMixAdapter;
    /**
     * Serves both as the list's LoadingView and as the watcher of uploads. It is built in initData
     * with this fragment passed twice.
     */
    private FollowPostPresenter followPostPresenter;

    /**
     * Both are created in setupAdapter; showListPage and onSupportVisible use them without a null
     * check.
     */
    private InfiniteScrollListener scrollListener;
    private ExposureTracker exposureTracker;

    /**
     * Any change of signed-in user reloads the list from the top, while profile updates do
     * nothing.
     */
    LoginApi.LoginCallback loginListener = new LoginApi.LoginCallback() {
        @Override
        public void onLoginSuccess(UserBasicInfo baseInfo) {
            startRefresh();
        }

        @Override
        public void onLogout() {
            startRefresh();
        }

        @Override
        public void onUserInfoUpdated(UserBasicInfo userBasicInfo) {

        }
    };


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ServiceLocator.get(LoginApi.class).addLoginListener(loginListener);
        // Paired with the unregister in onDestroyView, because EventBus throws when the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
        // Both observers use the view's lifecycle as their owner.
        LiveEventBus.get()
                .with("DeletePostEvent", BaseContentEntity.class)
                .observe(getViewLifecycleOwner(), baseContentEntity -> removeDeletedPost(baseContentEntity));
        LiveEventBus.get()
                .with("StartUploadEvent", StartUploadEvent.class)
                .observe(getViewLifecycleOwner(), event -> addUploadingPost(event));
    }

    /**
     * Removes only the first row whose post has the deleted item_id, and skips rows without a
     * post. Removing through the iterator changes the adapter's data list directly, so a full
     * notifyDataSetChanged follows.
     */
    private void removeDeletedPost(BaseContentEntity baseContentEntity) {
        List<PostMixUIEntity> items = adapter.getData();
        for (Iterator<PostMixUIEntity> iterator = items.iterator(); iterator.hasNext(); ) {
            PostMixUIEntity entity = iterator.next();
            if (entity.getPostEntity() != null
                    && FormatUtils.isEqual(entity.getPostEntity().getItem_id(), baseContentEntity.getItem_id())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Ignores events without an upload and uploads that are already shown as a placeholder.
     */
    private void addUploadingPost(StartUploadEvent event) {
        if (event.upload == null) {
            return;
        }
        List<PostMixUIEntity> list = adapter.getData();
        for (PostMixUIEntity postMixUIEntity : list) {
            if (postMixUIEntity.getPostEntity() != null
                    && postMixUIEntity.getPostEntity().getUploadData() != null
                    && event.upload.equals(postMixUIEntity.getPostEntity().getUploadData().getContentUpload())) {
                // 列表已存在
                return;
            }
        }
        // With an empty list, load-more is turned off and a refresh is started before the
        // placeholder goes in.
        if (adapter.getData().isEmpty()) {
            adapter.setEnableLoadMore(false);
            startRefresh();
        }
        PostEntity entity = PostEntity.createLocalUploadingPost(new VideoEntity(event.upload));
        PostMixUIEntity postMixUIEntity = new PostMixUIEntity();
        postMixUIEntity.setPostEntity(entity);
        // The placeholder goes to position 0, the presenter is asked to watch the upload, and the
        // list scrolls up so the new row is visible.
        adapter.addData(0, postMixUIEntity);
        followPostPresenter.watchUpload(event.upload);
        recyclerView.scrollToPosition(0);
    }

    /**
     * The adapter must exist before ListCacheManager fills it from the saved Bundle, matching what
     * onSaveInstanceState stores; the presenter restores its own state after that.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        followPostPresenter = new FollowPostPresenter(this, this);
        postMixAdapter = new PostMixAdapter(getReferer(), getActivity(), this, getLayoutMode());
        ListCacheManager.getInstance().restoreAdapterData(savedInstanceState, postMixAdapter);
        followPostPresenter.restoreState(savedInstanceState);
    }

    @Override
    protected BaseQuickAdapter<PostMixUIEntity, BaseViewHolder> createAdapter() {
        return postMixAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        return followPostPresenter;
    }

    @Override
    protected View getEmptyView() {
        return new CommonEmptyView(getActivity(), R.drawable.img_empty, getString(R.string.empty));
    }

    /**
     * Pauses the adapter while the page is hidden; onSupportVisible resumes it.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        postMixAdapter.onHostPause();
    }

    /**
     * An auto refresh runs only when the list is empty, so data restored from saved state is not
     * loaded again. Uploads are loaded every time and come back through onUploadListLoaded.
     */
    @Override
    public void onLazyInitView(Bundle bundle) {
        super.onLazyInitView(bundle);
        if (isAutoRefresh() && postMixAdapter.getData().isEmpty()) {
            startRefresh();
        }
        followPostPresenter.loadUploads();
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Needs the base class to use a LinearLayoutManager, since any other manager would fail
        // this cast.
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);
        scrollListener = new InfiniteScrollListener(postMixAdapter, linearLayoutManager, false);
        recyclerView.addOnScrollListener(scrollListener);
        exposureTracker = new ExposureTracker(recyclerView, new ExposureTracker.ItemDataProvider() {
            @Override
            public BaseContentEntity getItem(int position) {
                // Gives the tracker the post of each row, or null where the adapter has no item at
                // that position.
                return postMixAdapter.getItem(position) == null ? null : postMixAdapter.getItem(position).getPostEntity();
            }

            @Override
            public int getItemCount() {
                return postMixAdapter.getItemCount();
            }
        }, this);
    }

    @Override
    public void showListPage(List<PostMixUIEntity> list, boolean isRefresh, boolean hasNoMore) {
        // After a refresh shown while visible, the scroll listener checks the rows on screen at
        // once instead of waiting for a scroll. Exposure is reported for every page, and each
        // refresh posts 0 on "RefreshFollowFeedsEvent".
        super.showListPage(list, isRefresh, hasNoMore);
        if (isRefresh && isSupportVisible()) {
            scrollListener.checkVisibleItems(recyclerView);
        }
        exposureTracker.report(isRefresh);
        if (isRefresh) {
            LiveEventBus.get().with("RefreshFollowFeedsEvent").setValue(0);
        }
    }

    @Override
    public void onSupportVisible() {
        // Reports exposure again when the page becomes visible and resumes the adapter paused in
        // onSupportInvisible.
        super.onSupportVisible();
        exposureTracker.report();
        postMixAdapter.onHostResume();
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter and drops both listeners before the base class tears the view down;
        // the LiveEventBus observers end with the view lifecycle.
        if (postMixAdapter != null) {
            postMixAdapter.release();
        }
        ServiceLocator.get(LoginApi.class).removeLoginListener(loginListener);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public String getStatCategory() {
        return "";
    }

    @Override
    public String getStatLabel() {
        return "";
    }

    @Override
    public String getStatReferer() {
        return getReferer();
    }


    /**
     * Swaps the first placeholder whose ContentUpload equals upload for a new row that holds the
     * server post, keeping its position. Null arguments or no match leave the list unchanged.
     */
    public void replaceUploadingPost(ContentUpload upload, PostEntity postEntity) {
        final List<PostMixUIEntity> list = adapter.getData();
        if (list == null || upload == null || postEntity == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            PostEntity curPostItem = list.get(i).getPostEntity();
            if (curPostItem != null
                    && curPostItem.getUploadData() != null
                    && upload.equals(curPostItem.getUploadData().getContentUpload())) {
                PostMixUIEntity postMixUIEntity = new PostMixUIEntity();
                postMixUIEntity.setPostEntity(postEntity);
                adapter.setData(i, postMixUIEntity);
                break;
            }
        }
    }

    /**
     * Read once in initData, when the adapter is built. Because the method is protected, a
     * subclass may return another mode.
     */
    protected int getLayoutMode() {
        return NearbyConfig.listStyle;
    }

    @Override
    protected boolean isTrackingRefresh() {
        return true;
    }

    /**
     * Only a visible page shows the snackbar, so follow events received while hidden show nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if (isSupportVisible()) {
            PostMixFragment.this.showViewPostSnackbar(getActivity(), recyclerView, PostMixFragment.this.getReferer());
        }
    }

    /**
     * Playback is reset and the list jumps to the top on every refresh, including those from
     * login, uploads and the snackbar.
     */
    @Override
    public void startRefresh() {
        super.startRefresh();
        postMixAdapter.resetPlayback();
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved in the same order that initData restores them: adapter data first, then presenter
        // state.
        ListCacheManager.getInstance().saveAdapterData(outState, postMixAdapter);
        followPostPresenter.saveState(outState);
    }

    private void showViewPostSnackbar(final Activity activity, View view, final String pageReferer) {
        Snackbar snackbar = Snackbar.make(view,
                getResources().getString(R.string.view_post), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        TextView actionButton = snackbarView.findViewById(R.id.snackbar_action);
        // The action text is a single space, so the button shows just the arrow icon.
        snackbar.setAction(" ", v -> PostMixFragment.this.onSnackbarAction(v));
        // 20dp converted to pixels. setCompoundDrawables uses the drawable's bounds, so the bounds
        // have to be set first.
        int sizeIcon = ScreenUtil.dpToPx(getContext(), 20.0F);
        Drawable drawable = getResources().getDrawable(R.drawable.notification_chat_arrow);
        drawable.setBounds(0, 0, sizeIcon, sizeIcon);
        actionButton.setTextColor(getResources().getColor(R.color.white));
        actionButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        actionButton.setCompoundDrawables(drawable, null, null, null);
        snackbarView.setBackgroundColor(view.getResources().getColor(R.color.yellow));
        // Tapping the snackbar body refreshes and dismisses it; the action button refreshes, and
        // Snackbar closes itself after an action.
        snackbarView.setOnClickListener(v -> PostMixFragment.this.onSnackbarDismissed(snackbar, v));
        snackbar.show();
    }

    private void onSnackbarAction(View v) {
        startRefresh();
    }

    private void onSnackbarDismissed(Snackbar snackbar, View view) {
        startRefresh();
        snackbar.dismiss();
    }


    /**
     * Does nothing for a null or empty upload list or before the RecyclerView exists.
     */
    @Override
    public void onUploadListLoaded(List<ContentUpload> uploads) {
        if (uploads != null && !uploads.isEmpty() && recyclerView != null) {
            if (adapter.getData().isEmpty()) {
                adapter.setEnableLoadMore(false);
            }
            boolean scrollTop = false;
            // Compares against a copy taken before any insert, so each upload is checked only
            // against rows already shown, and an upload listed twice is added twice. Each new one
            // goes to position 0, so for new uploads [A, B] B ends up above A.
            List<PostMixUIEntity> items = new ArrayList<>(adapter.getData());
            for (ContentUpload upload : uploads) {
                boolean isExist = false;
                for (PostMixUIEntity item : items) {
                    if (item.getPostEntity() != null
                            && item.getPostEntity().getUploadData() != null
                            && upload.equals(item.getPostEntity().getUploadData().getContentUpload())) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    PostEntity entity = PostEntity.createLocalUploadingPost(new VideoEntity(upload));
                    PostMixUIEntity postMixUIEntity = new PostMixUIEntity();
                    postMixUIEntity.setPostEntity(entity);
                    adapter.addData(0, postMixUIEntity);
                    scrollTop = true;
                }
            }
            // Scrolls only when at least one placeholder was added.
            if (scrollTop) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "fpost";
    }
}
