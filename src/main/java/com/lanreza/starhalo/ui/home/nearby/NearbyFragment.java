/*
 * Shows a post feed that works as the nearby feed when no API path is given, or as a post list for
 * a given path. A presenter built in initData feeds pages back through showListPage, showPosts,
 * appendPosts and onUploadUpdated. Comment, delete, like and follow events from LiveEventBus and
 * EventBus are matched to posts by item id and patched in place in the adapter's data. The
 * fragment manages two optional header views, one asking for location permission and one inviting
 * contacts, and reports clicks and impressions through FeedReporter. The adapter's data is saved
 * to the instance-state bundle and restored from it in initData.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.feature.contactshare.contract.ShareContract;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.widget.RoundSelectorDrawable;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.event.NoInterestEvent;
import com.lanreza.starhalo.helper.ExposureTracker;
import com.lanreza.starhalo.helper.LocationHelper;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.FeedConfig;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.InfiniteScrollListener;
import com.lanreza.starhalo.ui.home.ListCacheManager;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.upload.UploadDialogFragment;
import com.lanreza.starhalo.ui.widget.PageErrorView;
import com.lanreza.starhalo.utils.DialogUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 附近 / 帖子列表页
 */
public class NearbyFragment extends BaseListFragment<PostEntity> implements
        View.OnClickListener, FeedConfig, PostListContract.PostListView, StatKeyProvider {

    /**
     * Created in initData and returned by createAdapter; every list change in this fragment goes
     * through it.
     */
    private PostAdapter postAdapter;
    /**
     * Set only by getEmptyView, which starts it as GONE; handleLoadedData and showError make it
     * visible.
     */
    View emptyView;

    /**
     * Attached in setupAdapter and kept so handleLoadedData can call scheduleCheck after a
     * refresh.
     */
    private InfiniteScrollListener scrollListener;

    /**
     * A null or empty path marks the nearby tab (see isNearbyTab) and selects the presenter
     * constructor without a path.
     */
    private String apiPath;
    /**
     * Both tab names default to "" when read in initData; the getters fall back to "nearby" when
     * they are empty.
     */
    private String topTab;
    private String botTab;
    /**
     * Flushed with report() when the page turns invisible and with report(isRefresh) after each
     * loaded page.
     */
    private ExposureTracker impressionTracker;
    /**
     * Built in initData-independent initViews with exposure enabled; handleLoadedData calls
     * scheduleExposure after a visible refresh.
     */
    private NearbyScrollListener scrollExposure;

    /* presenter */
    private PostListContract.PostListBaseView presenter4;

    /**
     * Created in initData; each report call passes getReferer() as the page source.
     */
    private FeedReporter statistics;

    /**
     * @param apiPath Nearby的Path
     */
    public static NearbyFragment newInstance(String apiPath, String topTab, String botTab, String prePageReferer) {
        // The keys written here ("top_tab", "bot_tab", "apiPath") must match the ones initData
        // reads back.
        Bundle args = new Bundle();
        args.putString("top_tab", topTab);
        args.putString("bot_tab", botTab);
        args.putString("apiPath", apiPath);
        setPrePageReferer(args, prePageReferer);
        NearbyFragment fragment = new NearbyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //注册事件监听
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // The adapter is shut down before EventBus unregistration and before the base class tears
        // down the view.
        if (postAdapter != null) {
            postAdapter.onDestroy();
        }
        //注销事件监听
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The infinite-scroll listener and the exposure tracker both read postAdapter when they
        // run, so that adapter must exist by the time the list scrolls or reports.
        recyclerView.addOnScrollListener(scrollListener = new InfiniteScrollListener(postAdapter,
                (LinearLayoutManager) layoutManager, false));

        // The tracker looks items up through this provider, which reads postAdapter's data by
        // position and its item count.
        impressionTracker = new ExposureTracker(recyclerView, new ExposureTracker.ItemDataProvider() {
            @Override
            public BaseContentEntity getItem(int position) {
                return postAdapter.getItem(position);
            }

            @Override
            public int getItemCount() {
                return postAdapter.getItemCount();
            }
        }, this);
    }

    public boolean isNearbyTab() {
        // Example: newInstance(null, ...) or newInstance("", ...) makes this true, so the nearby
        // presenter, the "near_by" suffix and the invite-header rules apply.
        return TextUtils.isEmpty(apiPath);
    }

    @Override
    public String getReferrerSuffix() {
        // Nearby tab gives "near_by"; otherwise topTab is used, or "post" when it is empty.
        // Example: apiPath "x", topTab "" gives "post".
        if (!isNearbyTab()) {
            if (!TextUtils.isEmpty(topTab)) {
                return topTab;
            } else {
                return "post";
            }
        } else {
            return "near_by";
        }
    }

    /**
     * Non-null while the location-permission header exists; addAllowHeader checks it so repeated
     * denials or cancels never stack a second header.
     */
    View allowHeaderView;

    private void addAllowHeader() {
        // The header's allow button routes to onClick, which opens settings or asks for the
        // permission.
        if (!isDestroyed2() && allowHeaderView == null) {
            allowHeaderView = View.inflate(getContext(), R.layout.nearby_header, null);
            allowHeaderView.findViewById(R.id.allow).setOnClickListener(this);
            if (postAdapter != null) {
                postAdapter.addHeaderView(allowHeaderView);
            }
        }
    }

    private void removeAllowHeader() {
        if (allowHeaderView != null && postAdapter != null) {
            postAdapter.removeHeaderView(allowHeaderView);
        }
        // Cleared in every case so a later addAllowHeader can inflate a fresh header.
        allowHeaderView = null;
    }

    /**
     * At most one invite header exists at a time; it is set by createInviteHeader and cleared
     * whenever it is removed.
     */
    View inviteHeaderView;
    /**
     * True for the header added from showListPage (share text), false for the one added from
     * onUploadUpdated (view text); it picks the report label and decides whether a refresh removes
     * the header.
     */
    boolean inviteFromShare;

    private View createInviteHeader(boolean fromShare) {
        // Only builds the header and records its variant; callers add it to the adapter. Both the
        // invite text and the close icon route to onClick.
        inviteHeaderView = View.inflate(getContext(), R.layout.nearby_invite_header, null);
        inviteFromShare = fromShare;
        TextView view = inviteHeaderView.findViewById(R.id.tv_invite);
        view.setText(fromShare ? R.string.invite_to_share_status : R.string.invite_to_view_status);
        view.setOnClickListener(this);
        inviteHeaderView.findViewById(R.id.iv_close).setOnClickListener(this);
        return inviteHeaderView;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The casts require the adapter to be a PostAdapter and the layout manager a
        // LinearLayoutManager.
        scrollExposure =
                new NearbyScrollListener((PostAdapter) adapter, (LinearLayoutManager) layoutManager,
                        true);
        recyclerView.addOnScrollListener(scrollExposure);

        // 评论增删后同步更新列表，页面隐藏时不处理
        LiveEventBus.get()
                .with("key_comment_event", CommentEvent.class)
                .observe(this, new Observer<CommentEvent>() {
                    @Override
                    public void onChanged(CommentEvent commentEvent) {
                        onCommentEvent(commentEvent);
                    }

                    // A delete event removes a comment and a send event adds one; other types are
                    // ignored. Events arriving while the page is hidden are dropped, so a hidden
                    // list keeps its old counts.
                    public void onCommentEvent(CommentEvent event) {
                        if (isHidden()) {
                            return;
                        }
                        if (event == null) {
                            return;
                        }
                        switch (event.type) {
                            case CommentEvent.TYPE_DELETE:
                                removeCommentFromPost(event.commentEntity);
                                break;
                            case CommentEvent.TYPE_SEND:
                                addCommentToPost(event.commentEntity);
                                break;
                        }
                    }
                });

        // 内容被删除后，从列表移除该项
        LiveEventBus.get()
                .with("DeletePostEvent", BaseContentEntity.class)
                .observe(this, new Observer<BaseContentEntity>() {
                    @Override
                    public void onChanged(BaseContentEntity contentEntity) {
                        onDeletePost(contentEntity);
                    }

                    public void onDeletePost(BaseContentEntity entity) {
                        if (entity == null || postAdapter == null) {
                            return;
                        }
                        Iterator<PostEntity> itr = postAdapter.getData().iterator();
                        while (itr.hasNext()) {
                            PostEntity item = itr.next();
                            // A post matches when its item id equals the deleted entity's, or when
                            // the deleted entity is a VideoEntity whose ContentUpload equals the
                            // post's upload record, so a post can be matched through its upload
                            // even when ids differ. Removal goes through the iterator so the list
                            // can change mid-loop, and only the first match is removed.
                            if ((FormatUtils.isEqual(entity.getItem_id(), item.getItem_id())) ||
                                    (item.getUploadData() != null &&
                                            item.getUploadData().getContentUpload() != null &&
                                            entity instanceof VideoEntity &&
                                            item.getUploadData()
                                                    .getContentUpload()
                                                    .equals(((VideoEntity) entity).getContentUpload())
                                    )) {
                                itr.remove();
                                postAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle bundle) {
        // Without arguments apiPath stays null, which makes this the nearby tab.
        if (getArguments() != null) {
            this.apiPath = getArguments().getString("apiPath");
            topTab = getArguments().getString("top_tab", "");
            botTab = getArguments().getString("bot_tab", "");
        }
        if (isNearbyTab()) {
            presenter4 = new NearbyFeedPresenter(this, this);
        } else {
            presenter4 = new NearbyFeedPresenter(this, this, apiPath);
        }

        statistics = new FeedReporter();
        postAdapter = new PostAdapter(getReferer(), getActivity(), this);

        // Restored data makes isAutoRefresh return false, so a recreated page shows its cached
        // list instead of reloading.
        ListCacheManager.getInstance().restoreAdapterData(bundle, postAdapter);

        //评论成功，本地数据列表更新
        postAdapter.commentPublisher = commentEntity -> onCommentAdded(commentEntity);
        // The adapter's click callback starts a full refresh (scroll to top, reset playback,
        // reload) and reports the refresh click.
        postAdapter.setItemClickListener(view -> onRefreshClicked(view));
    }

    /**
     * Comments published from inside the adapter take the same path as a LiveEventBus send event.
     */
    private void onCommentAdded(CommentEntity commentEntity) {
        addCommentToPost(commentEntity);
    }

    private void onRefreshClicked(View view) {
        startRefresh();
        statistics.reportListRefreshClick(getReferer());
    }

    //空白状态View
    @Override
    protected View getEmptyView() {
        // Returns null while detached from a context; otherwise the view starts GONE and both its
        // upload button and its invite text route to onClick.
        Context context = getContext();
        if (context == null) return null;
        emptyView = View.inflate(context, R.layout.nearby_empty, null);
        emptyView.findViewById(R.id.post).setOnClickListener(this);
        emptyView.setVisibility(View.GONE);
        View view = emptyView.findViewById(R.id.tv_empty_invite);
        Drawable drawable =
                new RoundSelectorDrawable(getResources().getColor(R.color.base_gradient_start_color),
                        getResources().getColor(R.color.base_gradient_end_color),
                        ScreenUtil.dpToPx(context, 2.0F), Color.parseColor("#20FF9B00"));
        view.setBackgroundDrawable(drawable);
        view.setOnClickListener(this);
        return emptyView;
    }

    /* 添加评论 */
    private void addCommentToPost(CommentEntity commentEntity) {
        // The comment's vid is matched against post item ids and only the first match changes: the
        // comment goes to the head of hot comments (a list is created if null) and the count rises
        // by one. The rebind position adds the header count because adapter positions include
        // header views; e.g. with two headers, a post at data index 3 is rebound at position 5.
        List<PostEntity> data = postAdapter.getData();
        for (PostEntity i : data) {
            if (FormatUtils.isEqual(commentEntity.getVid(), i.getItem_id())) {
                if (i.getHot_comments() == null) {
                    i.setHot_comments(new ArrayList<>());
                }
                i.getHot_comments().add(0, commentEntity);
                i.setComment(i.getComment() + 1);
                postAdapter.rebindCommentsAndCountsAt(data.indexOf(i) + adapter.getHeaderLayoutCount());
                break;
            }
        }
    }

    /* 移除评论 */
    private void removeCommentFromPost(CommentEntity commentEntity) {
        // Only the first comment with a matching cid is removed, then the method returns; if a
        // matching post lacks that comment, later posts are still checked and no count changes.
        for (PostEntity i : postAdapter.getData()) {
            if (FormatUtils.isEqual(commentEntity.getVid(), i.getItem_id())) {
                List<CommentEntity> list = i.getHot_comments();
                if (list != null) {
                    Iterator<CommentEntity> itr = list.iterator();
                    while (itr.hasNext()) {
                        CommentEntity entity = itr.next();
                        if (entity != null && entity.getCid() != null && entity.getCid()
                                .equals(commentEntity.getCid())) {
                            itr.remove();
                            // The count drops by the comment plus its reply_num and is clamped at
                            // zero. Example: 10 comments, reply_num 3 gives 6; 2 comments,
                            // reply_num 3 gives -2, stored as 0.
                            int commentCount = i.getComment() - commentEntity.getReply_num() - 1;
                            i.setComment(commentCount < 0 ? 0 : commentCount);
                            postAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * @return 将要绑定的适配器
     */
    @Override
    protected BaseQuickAdapter<PostEntity, BaseViewHolder> createAdapter() {
        return postAdapter;
    }

    /**
     * @return 将要绑定的Presenter
     */
    @Override
    protected LoadingView createPresenter() {
        return presenter4;
    }

    /**
     * @return 是否自动加载列表
     */
    @Override
    protected boolean isAutoRefresh() {
        // True only when the adapter exists and holds no posts; onGranted in requestLocation uses
        // this so granting permission reloads only an empty list.
        return postAdapter != null && postAdapter.getData().isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 有定位权限时加载位置，否则弹框申请
     */
    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // With permission, the location request runs on a background executor and the allow header
        // is dropped. Without it, no refresh starts here; the dialog's cancel button starts one,
        // and confirming goes to settings or the permission request.
        if (LocationHelper.hasLocationPermission(getActivity())) {
            ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LocationHelper.requestLocation();
                }
            });
            removeAllowHeader();
        } else {
            showLocationDialog();
            statistics.reportLbsGetBoxShow(getReferer());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the adapter here and in onSupportInvisible covers both the app going to the
        // background and the page being hidden.
        postAdapter.onPause();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Becoming invisible flushes pending impressions before the adapter is paused.
        impressionTracker.report();
        postAdapter.onPause();
    }

    @Override
    public void showListPage(List<PostEntity> data, boolean canBackFresh, boolean canLoadMore) {
        super.showListPage(data, canBackFresh, canLoadMore);
        handleLoadedData(data, canBackFresh);
        // On a refresh of the nearby tab with no invite header, the share variant is added unless
        // its close icon was tapped before (that sets SHOW_NEARBY_INVITE_GUIDE). Otherwise a
        // refresh removes an upload-variant header, while a share-variant header stays.
        if (isNearbyTab() && canBackFresh && inviteHeaderView == null &&
                !SpUtils.getBoolean("SHOW_NEARBY_INVITE_GUIDE", false)) {
            postAdapter.addHeaderView(createInviteHeader(true));
        } else if (canBackFresh && inviteHeaderView != null && !inviteFromShare) {
            postAdapter.removeHeaderView(inviteHeaderView);
            inviteHeaderView = null;
        }
    }

    /**
     * The empty check looks at the loaded page only, and impressions are reported for every page
     * with the refresh flag. Exposure and infinite-scroll checks are scheduled only for a refresh
     * while the page is visible.
     */
    private void handleLoadedData(List<PostEntity> data, boolean isRefresh) {
        if (data == null || data.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            statistics.reportNoNearbyTipsShow(getReferer());
        }
        if (isRefresh && isSupportVisible()) {
            scrollExposure.scheduleExposure(recyclerView);
            scrollListener.scheduleCheck(recyclerView);
        }
        impressionTracker.report(isRefresh);
    }

    @Override
    public void showError(String errorMessage) {
        super.showError(errorMessage);
        // An error also shows the empty view and is reported the same way as an empty page.
        emptyView.setVisibility(View.VISIBLE);
        statistics.reportNoNearbyTipsShow(getReferer());
    }

    @Override
    public void showPosts(List<PostEntity> data, boolean isFresh, boolean canLoadMore,
            boolean hasAdded, boolean oneAfterFirst) {
        // When both flags are set, a local history post is put at the head of the page before it
        // is shown. Calling super.showListPage directly skips the invite-header handling in this
        // class's override.
        if (data != null && hasAdded && oneAfterFirst) {
            data.add(0, PostEntity.createLocalHistoryPost());
        }
        super.showListPage(data, isFresh, canLoadMore);
        handleLoadedData(data, isFresh);

        // Reads the adapter after the page has been applied, so the toast shows whenever a refresh
        // leaves at least one post in the list.
        if (isFresh && postAdapter.getData().size() > 0) {
            ToastUtils.showShort(getActivity(), R.string.no_more_data);
        }
    }

    @Override
    public void appendPosts(List<PostEntity> data) {
        // Nothing is appended: each incoming post replaces the cached post with the same item id,
        // and posts with no match are dropped. It returns early when the list or the incoming page
        // is empty.
        List<PostEntity> cache = postAdapter.getData();
        if (cache == null || cache.isEmpty()) return;
        if (data == null || data.isEmpty()) return;

        for (PostEntity entity : data) {
            //用新数据替换列表中相同id的项
            for (int i = 0; i < cache.size(); i++) {
                PostEntity item = cache.get(i);
                if (FormatUtils.isEqual(entity.getItem_id(), item.getItem_id())) {
                    cache.set(i, entity);
                    break;
                }
            }
        }

        int firstPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        // Returns when no item is completely visible (-1) or the range is inverted; otherwise
        // every fully visible position is rebound, e.g. first 2 and last 4 rebind 2, 3 and 4.
        if (firstPosition < 0 || lastPosition < 0 || lastPosition < firstPosition) return;

        for (int i = firstPosition; i <= lastPosition; i++) {
            postAdapter.rebindCommentsAndCountsAt(i);
        }
    }

    /* 更新上传内容 */
    @Override
    public void onUploadUpdated(ContentUpload upload, PostEntity post) {
        // Only the first post whose upload record equals the given upload is replaced, at its data
        // index.
        List<PostEntity> data = postAdapter.getData();
        if (data == null || upload == null || post == null) return;
        for (int i = 0; i < data.size(); i++) {
            PostEntity entity = data.get(i);
            if (entity != null && entity.getUploadData() != null && upload.equals(
                    entity.getUploadData().getContentUpload())) {
                postAdapter.setData(i, post);
                break;
            }
        }
        if (isNearbyTab() && inviteHeaderView == null) {
            // The upload variant of the invite header is shown at most three times in total,
            // counted in SpUtils. Example: a stored count of 2 shows the header and stores 3; the
            // next upload finds 3 and skips it.
            int showCount = SpUtils.getInt("SHOW_NEARBY_INVITE_VIEW_COUNT", 0);
            if (showCount < 3) {//顶部邀请好友的头部最多展示3次
                postAdapter.addHeaderView(createInviteHeader(false));
                showCount++;
                SpUtils.putInt("SHOW_NEARBY_INVITE_VIEW_COUNT", showCount);
            }
        }
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    /**
     * 点击事件回调接口
     *
     * @param v 事件点击的控件
     */
    @Override
    public void onClick(View v) {
        // Routes clicks from the empty view, both invite headers and the allow header.
        switch (v.getId()) {
            case R.id.post: //空界面上传
                // The empty-view upload button opens the upload dialog with the "post_empty"
                // source.
                UploadDialogFragment uploadDialog = UploadDialogFragment.Factory.newInstance(getReferer(),
                        "post_empty", 0, null);
                uploadDialog.show(getChildFragmentManager(), "PostCreateSelectDialog");
                if (v.getId() == R.id.post) { //空界面上传点击
                    statistics.reportNoNearbyUploadClick(getReferer());
                }
                break;
            case R.id.tv_empty_invite:
                openInviteContacts();
                statistics.reportEnterContact("nearby_null", getReferer());
                break;
            case R.id.tv_invite:
                // The report label follows the header variant: "nearby_normal" for the share
                // variant, "nearby_upload" for the upload one.
                openInviteContacts();
                statistics.reportEnterContact(inviteFromShare ? "nearby_normal" :
                                "nearby_upload",
                        getReferer());
                break;
            case R.id.iv_close:
                // Closing the header also sets SHOW_NEARBY_INVITE_GUIDE, so showListPage stops
                // adding the share variant; the upload variant still follows its own counter.
                postAdapter.removeHeaderView(inviteHeaderView);
                inviteHeaderView = null;
                SpUtils.putBoolean("SHOW_NEARBY_INVITE_GUIDE", true);
                statistics.reportNearbyContactClose(
                        inviteFromShare ? "nearby_normal" :
                                "nearby_upload", getReferer());
                break;
            case R.id.allow:
                // When the rationale check passes, the app's system settings page is opened;
                // otherwise the permission request runs with forceGotoSettings set.
                if (PermissionUtils.shouldShowRationale(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //跳转应用权限设置界面
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                    intent.setData(uri);
                    getActivity().startActivity(intent);
                } else {//请求权限
                    requestLocation(true);
                }
                statistics.reportLbsGetTipsShowAllow(getReferer());
                break;
            default:
                break;
        }
    }

    private void openInviteContacts() {
        // The contacts-invite page is resolved through ServiceLocator, built with this page's
        // referer and hosted in FragmentContainerActivity.
        ShareContract.Creator creator = ServiceLocator.get(ShareContract.Creator.class);
        FragmentContainerActivity.start(getActivity(), (PageTrackFragment) creator.create(getReferer()).getFragment(),
                null);
    }

    /**
     * 弹框询问是否获取定位
     */
    public void showLocationDialog() {
        // The message asks whether to use location; cancel and confirm are handled by the two
        // methods below.
        new AlertDialog.Builder(getContext()).setMessage(R.string.lbs_get_box)
                .setNegativeButton(R.string.cancel, this::onLocationDialogCancel)
                .setPositiveButton(R.string.confirm, this::onLocationDialogConfirm)
                .show();
    }

    private void onLocationDialogCancel(DialogInterface dialog, int which) {
        statistics.reportLbsGetBoxShowCancel(getReferer());
        // Cancel still loads the list without location, then adds the allow header so the user can
        // grant it later.
        startRefresh();
        addAllowHeader();
    }

    private void onLocationDialogConfirm(DialogInterface dialog, int which) {
        // Same branch as the allow-header click, but it reports the dialog's allow instead of the
        // header's allow.
        if (PermissionUtils.shouldShowRationale(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            //跳转应用权限设置界面
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:" + getActivity().getPackageName());
            intent.setData(uri);
            getActivity().startActivity(intent);
        } else {//请求权限
            requestLocation(true);
        }
        statistics.reportLbsGetBoxShowAllow(getReferer());
    }

    @Override
    public void startRefresh() {
        // The list scrolls to the top before the adapter's playback is reset, so a reload starts
        // from the first row.
        if (recyclerView != null) { //在重新加载的时候滑动到头部
            recyclerView.scrollToPosition(0);
        }
        postAdapter.resetPlayback();
        super.startRefresh();
    }

    /**
     * 申请定位权限
     */
    public void requestLocation(boolean forceGotoSettings) {
        // The loading dialog is dismissed in both callbacks.
        DialogUtils.showLoading(getContext());
        LocationHelper.requestLocationPermission(getActivity(), getReferrerSuffix(),
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        DialogUtils.dismissLoading();
                        Activity activity = getActivity();
                        // The permission result can arrive after the fragment has left its
                        // activity, so the header and refresh steps are skipped then.
                        if (activity == null || !isAdded()) return;
                        removeAllowHeader();
                        if (isAutoRefresh()) { //列表为空时才刷新
                            startRefresh();
                        }
                    }

                    @Override
                    public void onDenied(String[] permission, boolean alwaysDenied) {
                        DialogUtils.dismissLoading();
                        // A denial adds the allow header (only once, see addAllowHeader) and
                        // reports that its tip was shown.
                        addAllowHeader();
                        statistics.reportLbsGetTipsShow(getReferer());
                        if (alwaysDenied) {
                            boolean gotoSettings = forceGotoSettings;
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PostEntity msg) {
        // Copies the like flag, like count, favorite flag and comment count onto the first post
        // with the same id, then rebinds at its data index plus the header count.
        if (msg == null) return;
        List<PostEntity> list = postAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            PostEntity post = list.get(i);
            if (FormatUtils.isEqual(msg.getItem_id(), post.getItem_id())) {
                post.setIslike(msg.isIslike());
                post.setLike(msg.getLike());
                post.setClickFavorite(msg.isClickFavorite());
                post.setComment(msg.getComment());
                postAdapter.rebindCommentsAndCountsAt(i + postAdapter.getHeaderLayoutCount());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoInterestEvent event) {
        // Only the first post with the content's item id is removed; the adapter's remove takes a
        // data index, not an adapter position.
        if (postAdapter == null || isDetached()) {
            return;
        }

        for (int i = 0; i < postAdapter.getData().size(); i++) {
            PostEntity post = postAdapter.getItem(i);
            if (FormatUtils.isEqual(event.content.getItemId(), post.getItem_id())) {
                postAdapter.remove(i);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FollowEvent event) {
        if (event == null) return;
        for (final PostEntity post : postAdapter.getData()) {
            // Every post by that author is updated. A full rebind happens only while the page is
            // not visible to the user.
            if (FormatUtils.isEqual(event.uid, post.getAuthorId())) {
                post.getAuthor().setIs_following(event.type);
                if (!isSupportVisible()) {
                    postAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public String getTopTabName() {
        // Falls back to "nearby" for the nearby tab or any caller that gave no tab name;
        // getBotTabName does the same.
        return TextUtils.isEmpty(topTab) ? "nearby" : topTab;
    }

    @Override
    public String getBotTabName() {
        return TextUtils.isEmpty(botTab) ? "nearby" : botTab;
    }

    @Override
    public String getEventSource() {
        return getReferer();
    }

    /**
     * app进入后台时，系统调用此方法对Fragment状态进行保存
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the adapter's data so initData can restore it through ListCacheManager after the
        // fragment is recreated.
        ListCacheManager.getInstance().saveAdapterData(outState, postAdapter);
    }

    @Override
    protected boolean isTrackingRefresh() {
        return true;
    }

    @Override
    protected boolean isTrackEnabled() {
        return true;
    }
}
