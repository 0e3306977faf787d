/*
 * Shows a paginated feed of posts in a RecyclerView, which is either a location-based feed when no
 * api path argument is given or a feed read from the given api path. NearbyPresenterImpl is the
 * refresh loader and pushes results back through the NearbyView callbacks, which fill the adapter
 * and manage the empty view and two kinds of header: a location-permission header and an invite
 * header. The adapter's list is kept in step with EventBus events (upload started, post counters
 * changed, follow changed) and LiveEventBus events (comment added or removed, post deleted).
 * Scroll listeners collect shown and exposed items into two sets, which are reported after loads
 * and on resume. Across recreation, the current list is parked in ListCacheManager under a key
 * kept in the saved state, and createAdapter takes it back once.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.Manifest;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.comment.publish.CommentSendListener;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.feature.contactshare.api.ContactListView;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.presenter.RefreshListener;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.util.thread.DataLoader;
import com.ixnobex.library.base.widget.GradientShadowDrawable;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.data.LocationPermissionHelper;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.events.CloseActivityEvent;
import com.lanreza.starhalo.events.FollowChangedEvent;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.home.DataCallback;
import com.lanreza.starhalo.ui.home.ListCacheManager;
import com.lanreza.starhalo.ui.home.ScrollVideoController;
import com.lanreza.starhalo.ui.home.TabPage;
import com.lanreza.starhalo.ui.home.nearby.contract.NearbyPresenter;
import com.lanreza.starhalo.ui.home.nearby.contract.NearbyView;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelperV2;
import com.lanreza.starhalo.ui.select_media.SelectedMediaFragmentV2;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.DialogUtils;
import com.lanreza.starhalo.utils.SpUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements NearbyView so the presenter can deliver pages and upload results, and TabPage so tab
 * names and the referer can be read. The adapter7 field holds the same PostAdapter instance that
 * createAdapter returns to the base list.
 */
public class PostFeedFragment extends BaseListFragment<PostEntity>
        implements View.OnClickListener, TabPage, DataCallback, NearbyView {

    private static final String API_PATH = "apiPath";
    private static final String TOP_TAB = "top_tab";
    private static final String BOT_TAB = "bot_tab";
    /**
     * The bundle under this key holds only the ListCacheManager key; the list itself stays in the
     * cache, never in the bundle.
     */
    private static final String FEED_KEY = "feed_cache_key";
    /**
     * Permission header. A null value means it is not shown, and addPermissionHeader relies on
     * that to avoid inflating a second header.
     */
    View headerView;
    View emptyView;
    View inviteHeaderView;
    /**
     * True when the invite header was built after a refresh (share prompt), false when it was
     * built after an upload finished (view prompt). onClick and onDataLoaded read it to label
     * reports and to decide removal.
     */
    boolean inviteForShare;
    /**
     * An empty or null value selects nearby mode, which turns on the location permission flow and
     * the invite headers.
     */
    private String apiPath;
    private String topTab;
    private String botTab;
    private NearbyPresenter presenter;
    private AnalyticsTracker reporter;
    private PostAdapter adapter7;
    private ScrollIdleTaskController idleTaskController;
    private ScrollVideoController scrollVideoController;
    private GridScrollShowRecordHelper gridRecordHelper;
    private GridScrollShowRecordHelperV2 gridRecordHelperV2;
    /**
     * Set only from saved state in initData. createAdapter consumes it to restore the list.
     */
    private String feedCacheKey;
    /**
     * Filled from GridScrollShowRecordHelper ranges. Being a HashSet, an item scrolled past
     * several times is stored once, as judged by the entity's equals and hashCode.
     */
    HashSet<BaseContentEntity> visibleItems = new HashSet<>();
    /**
     * Same as visibleItems, but filled from the exposure ranges reported by
     * GridScrollShowRecordHelperV2.
     */
    HashSet<BaseContentEntity> displayedItems = new HashSet<>();

    /**
     * Without an api path, the fragment runs in nearby mode, and getPageTag returns "near_by".
     */
    public static PostFeedFragment newInstance(String tag) {
        Bundle args = new Bundle();

        setPrePageReferer(args, tag);

        PostFeedFragment fragment = new PostFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing a non-empty apiPath switches to the path-based presenter. The top tab then becomes
     * the page tag, or "post" if the top tab is empty.
     */
    public static PostFeedFragment newInstanceWithTabs(String apiPath, String top, String bot, String pageTag) {
        Bundle args = new Bundle();
        args.putString(TOP_TAB, top);
        args.putString(BOT_TAB, bot);
        args.putString(API_PATH, apiPath);
        setPrePageReferer(args, pageTag);
        PostFeedFragment fragment = new PostFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with unregister in onDestroyView, because the @Subscribe
        // handlers touch adapter7 and recyclerView, which belong to the view's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before unsubscribing, so no further event can reach a released
        // adapter through this fragment.
        if (adapter7 != null) {
            adapter7.release();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected boolean isTimingEnabled() {
        return true;
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Uses adapter7, so createAdapter must already have run by this point. The layout manager
        // must be a LinearLayoutManager, or these casts throw ClassCastException.
        scrollVideoController = new ScrollVideoController(
                adapter7, (LinearLayoutManager) layoutManager,false);
        recyclerView.addOnScrollListener(scrollVideoController);
        gridRecordHelper = new GridScrollShowRecordHelper(this::recordVisibleRange,
                (LinearLayoutManager) layoutManager);
        recyclerView.addOnScrollListener(gridRecordHelper);
        gridRecordHelperV2 = new GridScrollShowRecordHelperV2(this::recordExposureRange,
                (LinearLayoutManager) layoutManager);
        recyclerView.addOnScrollListener(gridRecordHelperV2);
    }

    /**
     * Routes plain visibility ranges into visibleItems.
     */
    private void recordVisibleRange(int first, int last) {
        recordItemRange(first, last, false);
    }

    /**
     * Routes exposure ranges into displayedItems.
     */
    private void recordExposureRange(int first, int last) {
        recordItemRange(first, last, true);
    }

    /**
     * Normalizes the range before reading items. For example, first=5 and last=2 are swapped to
     * 2..5, and with four items loaded, last is clamped to 3, so positions 2 and 3 are recorded.
     * An empty list returns before the clamp would turn last into -1.
     */
    private void recordItemRange(int first, int last, boolean isExposure) {
        if (first > last) {
            int t = last;
            last = first;
            first = t;
        }

        if (first < 0) {
            first = 0;
        }

        if (adapter7.getData().isEmpty()) {
            return;
        }

        if (last >= adapter7.getData().size()) {
            last = adapter7.getData().size() - 1;
        }

        for (int i = first; i <= last; i++) {
            PostEntity item = adapter7.getItem(i);
            if (item != null) {
                if (isExposure) {
                    displayedItems.add(item);
                } else {
                    visibleItems.add(item);
                }
            }
        }
    }

    public boolean isApiPathEmpty() {
        return TextUtils.isEmpty(apiPath);
    }

    /**
     * Nearby mode always gives "near_by". Path mode gives topTab, or "post" when topTab is empty.
     * For example, apiPath "x" with topTab "" gives "post".
     */
    @Override
    public String getPageTag() {
        return !isApiPathEmpty()
                ? TextUtils.isEmpty(topTab) ? "post" : topTab
                : "near_by";
    }

    /**
     * Does nothing once the view is destroyed or while a header is already held, so repeated
     * denials or cancels add only one header.
     */
    private void addPermissionHeader() {
        if (isViewDestroyed()) {
            return;
        }
        if (headerView != null) {
            return;
        }
        headerView = View.inflate(getContext(), R.layout.nearby_header, null);
        View allowView = headerView.findViewById(R.id.allow);
        allowView.setOnClickListener(this);
        if (adapter7 != null) {
            adapter7.addHeaderView(headerView);
        }
    }

    /**
     * Clearing the reference lets a later addPermissionHeader inflate a fresh header.
     */
    private void removePermissionHeader() {
        if (headerView != null && adapter7 != null) {
            adapter7.removeHeaderView(headerView);
        }
        headerView = null;
    }

    /**
     * Stores the mode in the inviteForShare field, so the text chosen here matches the labels that
     * onClick reports.
     */
    private View createInviteHeader(boolean inviteForShare) {
        inviteHeaderView = View.inflate(getContext(), R.layout.nearby_invite_header, null);
        this.inviteForShare = inviteForShare;
        TextView inviteBtn = inviteHeaderView.findViewById(R.id.tv_invite);
        inviteBtn.setText(inviteForShare ? R.string.invite_to_share_status : R.string.invite_to_view_status);
        inviteBtn.setOnClickListener(this);
        View closeView = inviteHeaderView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        return inviteHeaderView;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        // The idle-task controller casts the base adapter field to PostAdapter, so createAdapter
        // must return a PostAdapter.
        idleTaskController = new ScrollIdleTaskController((PostAdapter) adapter, llm, true);
        recyclerView.addOnScrollListener(idleTaskController);

        // Observed with this fragment as lifecycle owner, so the observer lives only as long as
        // the fragment does. Events are ignored while the fragment is hidden. Type 10010 removes a
        // comment, 10011 adds one, and any other type is dropped.
        LiveEventBus.get()
                .with("key_comment_event", CommentEvent.class)
                .observe(this, new Observer<CommentEvent>() {
                    @Override
                    public void onChanged(CommentEvent o) {
                        onCommentEvent(o);
                    }

                    public void onCommentEvent(CommentEvent event) {
                        if (isHidden()) return;

                        if (event == null) return;

                        switch (event.type) {

                            case 10010:
                                removeCommentFromItem(event.commentEntity);
                                break;

                            case 10011:
                                addCommentToItem(event.commentEntity);
                                break;
                        }
                    }
                });

        // Deletes at most one matching post and then stops. It matches first by item id and then
        // by the upload record of a post that is still uploading.
        LiveEventBus.get()
                .with("DeletePostEvent", BaseContentEntity.class)
                .observe(this, new Observer<BaseContentEntity>() {
                    @Override
                    public void onChanged(BaseContentEntity o) {
                        onDeletePostEvent(o);
                    }

                    public void onDeletePostEvent(BaseContentEntity o) {
                        if (o == null || adapter7 == null) {
                            return;
                        }

                        // A raw Iterator is used so the item can be removed in place without a
                        // ConcurrentModificationException. The return after each removal ends the
                        // loop before the iterator is used again.
                        for (Iterator it = adapter7.getData().iterator(); it.hasNext(); ) {
                            PostEntity item = (PostEntity) it.next();
                            if (FormatUtils.isEqual(o.getItem_id(), item.getItem_id())) {
                                it.remove();
                                adapter7.notifyDataSetChanged();
                                return;
                            }

                            // A post still uploading is matched by its upload record
                            if (item.getUploadData() != null && item.getUploadData().getContentUpload() != null
                                    && o instanceof VideoEntity && item.getUploadData().getContentUpload().equals(((VideoEntity) o)
                                    .getContentUpload())) {
                                it.remove();
                                adapter7.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                });
    }

    /**
     * Saved state is read before the arguments, so createAdapter can restore the cached list.
     * Missing tab arguments default to "", which the getters map to "nearby".
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            feedCacheKey = savedInstanceState.getString(FEED_KEY);
        }
        if (getArguments() != null) {
            apiPath = getArguments().getString(API_PATH);
            topTab = getArguments().getString(TOP_TAB, "");
            botTab = getArguments().getString(BOT_TAB, "");
        }
        if (isApiPathEmpty()) {
            presenter = new NearbyPresenterImpl(this, this);
        } else {
            presenter = new NearbyPresenterImpl(this, this, apiPath);
        }
        reporter = new AnalyticsTracker();
    }

    /**
     * Returns null when the fragment has no context. The inflated view stays GONE until a load
     * returns nothing or fails, and handleLoadedData and onLoadError both dereference the
     * emptyView set here.
     */
    @Override
    protected View getEmptyView() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        emptyView = View.inflate(context, R.layout.nearby_empty, null);
        View postView = emptyView.findViewById(R.id.post);
        postView.setOnClickListener(this);
        emptyView.setVisibility(View.GONE);
        View tvEmptyInvite = emptyView.findViewById(R.id.tv_empty_invite);
        tvEmptyInvite.setBackgroundDrawable(new GradientShadowDrawable(getResources().getColor(R.color.base_gradient_start_color),
                getResources().getColor(R.color.base_gradient_end_color),
                ScreenUtil.dpToPx(context, 2.0F), Color.parseColor("#20FF9B00")));
        tvEmptyInvite.setOnClickListener(this);
        return emptyView;
    }

    /**
     * Only the first post whose item id equals the comment's vid is changed. The new comment goes
     * to the front of the hot comments, and the comment count rises by one. The adapter position
     * adds the header count: a post at data index 2 under one header refreshes position 3.
     */
    private void addCommentToItem(CommentEntity commentEntity) {
        List<PostEntity> data = adapter7.getData();
        for (PostEntity postEntity : data) {
            if (FormatUtils.isEqual(commentEntity.getVid(), postEntity.getItem_id())) {
                if (postEntity.getHot_comments() == null) {
                    postEntity.setHot_comments(new ArrayList<>());
                }
                postEntity.getHot_comments().add(0, commentEntity);
                postEntity.setComment(postEntity.getComment() + 1);
                adapter7.refreshItem(data.indexOf(postEntity) + adapter.getHeaderLayoutCount());
                break;
            }
        }
    }

    /**
     * A post is found by vid, and then the comment inside it by cid. If the comment is not among
     * the hot comments, the post's count is left as it was. Null entries in the hot list are
     * skipped.
     */
    private void removeCommentFromItem(CommentEntity commentEntity) {
        List<PostEntity> data = adapter7.getData();
        for (PostEntity postEntity : data) {
            if (FormatUtils.isEqual(commentEntity.getVid(), postEntity.getItem_id())) {
                List<CommentEntity> hostComments = postEntity.getHot_comments();
                if (hostComments != null) {
                    for (Iterator<CommentEntity> iterator = hostComments.iterator(); iterator.hasNext(); ) {
                        CommentEntity hostComment = iterator.next();
                        if (hostComment == null) {
                            continue;
                        }
                        if (hostComment.getCid() != null && hostComment.getCid().equals(commentEntity.getCid())) {
                            iterator.remove();
                            int comment = postEntity.getComment();
                            // The removed comment takes its replies with it
                            int commentRemove = 1 + commentEntity.getReply_num();
                            // Clamped at zero. For example, a count of 5 with reply_num 7 gives 5
                            // - 8 = -3, which is stored as 0.
                            comment -= commentRemove;
                            if (comment < 0) {
                                comment = 0;
                            }
                            postEntity.setComment(comment);
                            adapter7.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * A cached list is removed from ListCacheManager as soon as it is read, so it is used for one
     * restore only. The comment-send listener reuses addCommentToItem, so locally sent comments
     * update the post as if a comment event had arrived.
     */
    @Override
    protected BaseQuickAdapter<PostEntity, BaseViewHolder> createAdapter() {
        adapter7 = new PostAdapter(getReferer(), getActivity(), this);
        if (!TextUtils.isEmpty(feedCacheKey)) {
            List<PostEntity> list = ListCacheManager.getInstance().getCachedList(feedCacheKey);
            ListCacheManager.getInstance().removeCachedList(feedCacheKey);
            if (list != null && !list.isEmpty()) {
                adapter7.addData(list);
            }
        }
        adapter7.commentSendListener = new CommentSendListener() {
            @Override
            public void onCommentSend(CommentEntity commentEntity) {
                addCommentToItem(commentEntity);
            }
        };
        adapter7.setOnRetryClickListener(this::onRetryClicked);
        return adapter7;
    }

    /**
     * Restarts loading from the top through showLoading and reports the retry.
     */
    private void onRetryClicked(View v) {
        showLoading();
        reporter.reportRetryClick(getReferer());
    }

    @Override
    protected RefreshListener createDataLoader() {
        return presenter;
    }

    /**
     * True only when the adapter exists and holds no posts, so a list restored from the cache
     * counts as loaded.
     */
    @Override
    protected boolean shouldAutoLoad() {
        return adapter7 != null && adapter7.getData().isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With permission, location is refreshed on a DataLoader task off the calling thread, and any
     * permission header is removed. Without permission, the explanation dialog is shown instead.
     */
    @Override
    public void onLoadInitial(Bundle extra) {
        super.onLoadInitial(extra);
        if (LocationPermissionHelper.hasPermission(getActivity())) {
            DataLoader.execute(new Runnable() {
                @Override
                public void run() {
                    LocationPermissionHelper.refreshLocation();
                }
            });
            removePermissionHeader();
        } else {
            showLocationDialog();
            reporter.reportLocationDialogShow(getReferer());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Pausing and resuming the adapter follow the fragment's visibility, not the Android
        // lifecycle callbacks.
        adapter7.pause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reports both collected sets each time the fragment becomes visible again.
        reporter.reportShowItems(visibleItems, this, true);
        reporter.reportExposureItems(displayedItems, this, true);
        adapter7.resume();
    }

    @Override
    public void onDataLoaded(List<PostEntity> data, boolean isRefresh, boolean hasMore) {
        super.onDataLoaded(data, isRefresh, hasMore);
        handleLoadedData(data, isRefresh);
        // In nearby mode, the first refresh adds the share invite header, unless the guide flag
        // was saved by closing it. Otherwise, a refresh drops an upload-mode invite header. A
        // share header therefore stays across refreshes until the user closes it.
        if (isApiPathEmpty() && isRefresh && inviteHeaderView == null
                && !SpUtils.getBoolean("SHOW_NEARBY_INVITE_GUIDE", false)) {
            adapter7.addHeaderView(createInviteHeader(true));
        } else if (isRefresh && null != inviteHeaderView && !inviteForShare) {
            adapter7.removeHeaderView(inviteHeaderView);
            inviteHeaderView = null;
        }
    }

    /**
     * An empty or null page shows the empty view. Only a refresh while the user can see the list
     * schedules the idle, visibility and video checks, because those read the on-screen positions.
     */
    private void handleLoadedData(List<PostEntity> data, boolean isRefresh) {
        if (data == null || data.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            reporter.reportEmptyShow(getReferer());
        }
        if (isRefresh && isUserVisible()) {
            idleTaskController.scheduleDelayedCheck(recyclerView);
            gridRecordHelper.recordCurrentItems();
            gridRecordHelperV2.scheduleRecord();
            scrollVideoController.scheduleVisibilityCheck(recyclerView);
        }
        reporter.reportShowItems(visibleItems, this, true);
        reporter.reportExposureItems(displayedItems, this, true);
    }

    /**
     * A failed load reuses the empty view and reports it the same way as an empty page.
     */
    @Override
    public void onLoadError(String message) {
        super.onLoadError(message);
        emptyView.setVisibility(View.VISIBLE);
        reporter.reportEmptyShow(getReferer());
    }

    /**
     * When local posts exist and a refresh is needed, a placeholder post with local type 1 is put
     * in front of the caller's list, which changes that list. This path calls the base
     * onDataLoaded directly, so the invite header logic in this class's onDataLoaded does not run
     * here.
     */
    @Override
    public void onDataLoadedWithLocalPost(List<PostEntity> data, boolean isRefresh, boolean hasMore, boolean hasLocalPost, boolean needRefresh) {
        if (null != data && hasLocalPost && needRefresh) {
            PostEntity localTypePost = new PostEntity();
            localTypePost.setLocalType(1);
            data.add(0, localTypePost);
        }
        super.onDataLoaded(data, isRefresh, hasMore);
        handleLoadedData(data, isRefresh);
        // After a refresh that leaves the list non-empty, the no_more_data toast is shown.
        if (isRefresh && adapter7.getData().size() > 0) {
            ToastUtils.show(getActivity(), R.string.no_more_data);
        }
    }

    /**
     * Replaces matching posts in place by item id, so list positions do not move. Then it
     * refreshes only the on-screen range, which is in adapter positions and so includes any
     * headers.
     */
    @Override
    public void updateItems(List<PostEntity> postEntities) {
        List<PostEntity> data = adapter7.getData();
        if (data == null || data.isEmpty()) {
            return;
        }
        if (postEntities == null || postEntities.isEmpty()) {
            return;
        }
        for (PostEntity postEntity : postEntities) {
            for (int i = 0; i < data.size(); i++) {
                PostEntity item = data.get(i);
                if (FormatUtils.isEqual(postEntity.getItem_id(), item.getItem_id())) {
                    data.set(i, postEntity);
                    break;
                }
            }
        }

        int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // No layout yet, or an invalid range, means there is nothing on screen to refresh, even
        // though the data was already replaced.
        if (firstVisiblePosition < 0 || lastVisiblePosition < 0 || lastVisiblePosition < firstVisiblePosition) {
            return;
        }
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            adapter7.refreshItem(i);
        }
    }

    @Override
    public void replaceUploadingItem(ContentUpload contentUpload, PostEntity postEntity) {
        List<PostEntity> data = adapter7.getData();
        if (data == null || contentUpload == null || postEntity == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            PostEntity item = data.get(i);
            if (item != null) {
                if (item.getUploadData() != null && contentUpload.equals(item.getUploadData().getContentUpload())) {
                    adapter7.setData(i, postEntity);
                    break;
                }
            }
        }
        // The invite header after an upload is shown at most three times
        if (isApiPathEmpty() && null == inviteHeaderView) {
            // The counter is kept in SpUtils, so the limit holds across launches. For example, a
            // stored count of 2 adds the header and saves 3; at 3, no header is added.
            int showCount = SpUtils.getInt("SHOW_NEARBY_INVITE_VIEW_COUNT", 0);
            if (showCount < 3) {
                adapter7.addHeaderView(createInviteHeader(false));
                showCount++;
                SpUtils.putInt("SHOW_NEARBY_INVITE_VIEW_COUNT", showCount);
            }
        }
    }

    @Override
    protected void onRefreshRequested() {
        // The adapter is reset after the base refresh starts, so state kept by the adapter does
        // not carry over into the new page set.
        super.onRefreshRequested();
        adapter7.reset();
    }

    @Override
    public void onClick(View v) {
        // Each branch reports its click with the current referer after doing its work.
        switch (v.getId()) {
            case R.id.allow: {
                // Permission can no longer be requested: send the user to the app settings
                if (PermissionUtils.isPermanentlyDenied(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    getActivity().startActivity(intent);
                } else {
                    requestLocationPermission(true);
                }
                reporter.reportAllowClick(getReferer());
                break;
            }
            case R.id.iv_close: {
                adapter7.removeHeaderView(inviteHeaderView);
                inviteHeaderView = null;
                // Saving this flag stops onDataLoaded from adding the share invite header again.
                SpUtils.putBoolean("SHOW_NEARBY_INVITE_GUIDE", true);
                reporter.reportInviteClose(inviteForShare ? "nearby_normal" : "nearby_upload", getReferer());
                break;
            }
            case R.id.post: {
                SelectedMediaFragmentV2 fragment = SelectedMediaFragmentV2.newInstance(getReferer());
                FragmentContainerActivity.start(getActivity(), fragment, null);
                // These static fields are set after the media picker is started, and the
                // upload_click log reads them right away.
                CloseActivityEvent.serType = "post_empty";
                CloseActivityEvent.serIndex = 0;
                EventLogger.create("upload_click")
                        .add("referer", getReferer()).add("ser_type", CloseActivityEvent.serType).send();
                if (v.getId() == R.id.post) {
                    reporter.reportPostClick(getReferer());
                }
                break;
            }
            case R.id.tv_invite:
            case R.id.tv_empty_invite: {
                openContactShare();
                // Labels the report by the source: the header uses its share or upload mode, and
                // the empty-view button is always "nearby_null".
                String page = null;
                switch (v.getId()) {
                    case R.id.tv_invite:
                        page = inviteForShare ? "nearby_normal" : "nearby_upload";
                        break;
                    case R.id.tv_empty_invite:
                        page = "nearby_null";
                        break;
                }
                reporter.reportInviteClick(page, getReferer());
                break;
            }
        }
    }

    /**
     * Gets the contact-share builder from ServiceLocator and casts the built object to
     * BaseFragment, so the builder must produce a BaseFragment.
     */
    private void openContactShare() {
        FragmentContainerActivity.start(getActivity(),
                (BaseFragment) ((ServiceLocator.get(ContactListView.ContactShareBuilder.class))
                        .withReferer(getReferer()).build()), null);
    }

    /**
     * Shown from onLoadInitial when location permission is missing. Each button routes to its own
     * handler below.
     */
    public void showLocationDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.lbs_get_box)
                .setNegativeButton(R.string.cancel, (dialog, which) -> onLocationDialogCancel(dialog, which))
                .setPositiveButton(R.string.confirm, (dialog, which) -> onLocationDialogConfirm(dialog, which))
                .show();
    }

    /**
     * Cancelling still starts loading, and it adds the permission header so the user can grant
     * access later.
     */
    private void onLocationDialogCancel(DialogInterface dialog, int which) {
        reporter.reportLocationDialogCancel(getReferer());
        showLoading();
        addPermissionHeader();
    }

    /**
     * Does the same as tapping the header's allow button: it opens app settings when the
     * permission can no longer be asked for, and otherwise requests it.
     */
    private void onLocationDialogConfirm(DialogInterface dialog, int which) {
        if (PermissionUtils.isPermanentlyDenied(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            getActivity().startActivity(intent);
        } else {
            requestLocationPermission(true);
        }
        reporter.reportLocationDialogConfirm(getReferer());
    }

    @Override
    public void showLoading() {
        // Scrolls to the top before the base loading state, so a reload is seen from the first
        // item.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        super.showLoading();
    }

    /**
     * The progress dialog is dismissed in both callbacks. After a grant, the guard stops work once
     * the fragment is detached, and loading starts only if the list is still empty.
     */
    public void requestLocationPermission(final boolean goToSettingsIfDenied) {
        DialogUtils.showLoading(getContext());
        LocationPermissionHelper.requestPermission(getActivity(), getPageTag(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                DialogUtils.dismissLoading();

                if (getActivity() == null || !isAdded()) {
                    return;
                }
                removePermissionHeader();
                if (shouldAutoLoad()) {
                    showLoading();
                }
            }

            @Override
            public void onDenied(String[] permissions, boolean goToSettings) {
                DialogUtils.dismissLoading();

                // A denial leaves or puts the permission header in place as the way to retry.
                addPermissionHeader();
                reporter.reportLocationDenied(getReferer());
                if (goToSettings && goToSettingsIfDenied) {
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        if (event == null || event.contentUpload == null) return;

        VideoEntity videoEntity = new VideoEntity(event.contentUpload);
        PostEntity localUploadingPost = PostEntity.createLocalUploadingPost(videoEntity);
        adapter7.addData(0, localUploadingPost);
        presenter.observeUpload(event.contentUpload);
        recyclerView.scrollToPosition(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PostEntity postEntity) {
        if (postEntity == null) {
            return;
        }
        List<PostEntity> data = adapter7.getData();
        for (int i = 0; i < data.size(); i++) {
            PostEntity item = data.get(i);
            if (FormatUtils.isEqual(postEntity.getItem_id(), item.getItem_id())) {
                item.setIslike(postEntity.isIslike());
                item.setLike(postEntity.getLike());
                item.setClickFavorite(postEntity.isClickFavorite());
                item.setComment(postEntity.getComment());
                adapter7.refreshItem(i + adapter7.getHeaderLayoutCount());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowChangedEvent event) {
        if (event == null) {
            return;
        }
        List<PostEntity> data = adapter7.getData();
        for (PostEntity item : data) {
            if (FormatUtils.isEqual(event.userId, item.getAuthorId())) {
                item.getAuthor().setIs_following(event.following);
                if (!isUserVisible()) {
                    adapter7.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public String getTopTabName() {
        // Falls back to "nearby" when no top tab was given.
        return TextUtils.isEmpty(topTab) ? "nearby" : topTab;
    }

    @Override
    public String getBottomTabName() {
        // Falls back to "nearby" when no bottom tab was given.
        return TextUtils.isEmpty(botTab) ? "nearby" : botTab;
    }

    @Override
    public String getReferer2() {
        return getReferer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter7 == null) {
            return;
        }
        if (outState == null) {
            return;
        }
        List<PostEntity> data = adapter7.getData();
        if (data.size() <= 0) {
            return;
        }
        String key = getPageKey();
        outState.putString(FEED_KEY, getPageKey());
        ListCacheManager.getInstance().putCachedList(key, data);
    }
}
