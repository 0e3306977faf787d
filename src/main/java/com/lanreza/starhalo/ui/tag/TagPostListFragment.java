/*
 * Lists the mixed posts for one tag, paging through TagMixListPresenter and drawing rows with
 * PostMixAdapter. newInstance stores the tag hash and language as arguments. initData builds the
 * presenter and adapter, which the base list fragment then obtains through createPresenter and
 * createAdapter. While the view exists, the list follows app events: deleted posts are dropped,
 * uploads for this tag are inserted at the top as local placeholders and later swapped for the
 * published post in onUploaded, and follow changes update posts by the matching author. Scroll
 * position, exposure reporting and playback are reset or resumed around refreshes and load ends.
 */
package com.lanreza.starhalo.ui.tag;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.widget.CommonEmptyView;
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
import com.lanreza.starhalo.ui.user.PostMixAdapter;
import com.lanreza.starhalo.ui.widget.PageErrorView;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagPostListFragment extends BaseListFragment<PostMixUIEntity> implements FeedConfig, StatKeyProvider, PostContract.PostView {
    private String tagHash;
    private String language;
    private PostMixAdapter mixAdapter;

    private TagMixListPresenter tagPresenter;

    public static TagPostListFragment newInstance(String referer, String tagHash, String language) {
        Bundle bundle = new Bundle();
        setPrePageReferer(bundle, referer);
        // Stored under "tagHashs" and read back under the same key in initData.
        bundle.putString("tagHashs", tagHash);
        bundle.putString("language", language);
        TagPostListFragment fragment = new TagPostListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so follow events reach this fragment
        // only while its view exists; the LiveEventBus observers are tied to the view's
        // lifecycle.
        EventBus.getDefault().register(this);
        LiveEventBus.get().with("DeletePostEvent", BaseContentEntity.class).observe(getViewLifecycleOwner(), deleteData -> {
            removeDeletedPost(deleteData);
        });
        LiveEventBus.get().with("StartUploadEvent", StartUploadEvent.class).observe(getViewLifecycleOwner(), startUploadEvent -> {
            insertUploadingPost(startUploadEvent);
        });
    }

    /**
     * Only the first row whose post has the deleted item id is removed. Rows without a post entity
     * are skipped, and the whole list is redrawn after a removal.
     */
    private void removeDeletedPost(BaseContentEntity deleteData) {
        List<PostMixUIEntity> list = adapter.getData();
        Iterator<PostMixUIEntity> iterator = list.iterator();
        while (iterator.hasNext()) {
            PostMixUIEntity postEntity = iterator.next();
            if (postEntity.getPostEntity() == null) {
                continue;
            }

            if (FormatUtils.isEqual(postEntity.getPostEntity().getItem_id(), deleteData.getItem_id())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void insertUploadingPost(StartUploadEvent startUploadEvent) {
        // A null recyclerView means there is no list view to insert into, so the event is ignored.
        if (recyclerView == null) return;
        // Only uploads whose tag hash contains this fragment's tagHash are shown here.
        if (startUploadEvent.upload != null && startUploadEvent.upload.getTagHash() != null && startUploadEvent.upload.getTagHash().contains(tagHash)) {
            PostEntity postEntity = PostEntity.createLocalUploadingPost(new VideoEntity(startUploadEvent.upload));
            PostMixUIEntity uiEntity = new PostMixUIEntity();
            uiEntity.setPostEntity(postEntity);
            adapter.addData(0, uiEntity);
            // The presenter watches the upload so it can later call onUploaded with the published
            // post that replaces this placeholder.
            tagPresenter.watchUpload(startUploadEvent.upload);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle == null) return;
        tagHash = bundle.getString("tagHashs");
        language = bundle.getString("language");
        tagPresenter = new TagMixListPresenter(this, tagHash, language, this);
        mixAdapter = new PostMixAdapter(getReferer(), getActivity(), this, NearbyConfig.ADAPTER_STYLE);
        // Rows saved by onSaveInstanceState are put back into the new adapter before the base
        // class attaches it.
        ListCacheManager.getInstance().restoreAdapterData(savedInstanceState, mixAdapter);
    }

    @Override
    protected BaseQuickAdapter<PostMixUIEntity, BaseViewHolder> createAdapter() {
        return mixAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        return tagPresenter;
    }

    @Override
    protected View getEmptyView() {
        return new CommonEmptyView(getActivity(), R.drawable.topic_post_list_empty, getString(R.string.topic_list_empty));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The adapter is resumed here and again in onLoadEnd.
        mixAdapter.onHostResume();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // The base implementation is not called; when rows were restored from saved state, no
        // initial refresh is started.
        if (isAutoRefresh() && mixAdapter.getData().isEmpty()) {
            startRefresh();
        }
    }

    private InfiniteScrollListener scrollListener;
    private ExposureTracker exposureTracker;

    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        // The cast relies on the base class having set up a LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        scrollListener = new InfiniteScrollListener(mixAdapter, linearLayoutManager, false);
        recyclerView.addOnScrollListener(scrollListener);
        exposureTracker = new ExposureTracker(recyclerView, new ExposureTracker.ItemDataProvider() {
            @Override
            public BaseContentEntity getItem(int position) {
                // Rows without a post entity yield null for exposure tracking.
                return mixAdapter.getItem(position) != null ? mixAdapter.getItem(position).getPostEntity() : null;
            }

            @Override
            public int getItemCount() {
                return mixAdapter.getItemCount();
            }
        }, this);
    }

    @Override
    public void showListPage(List<PostMixUIEntity> entities, boolean isRefresh, boolean isEnd) {
        super.showListPage(entities, isRefresh, isEnd);
        // The infinite-scroll state is reset only for a refresh shown while the fragment is
        // visible.
        if (isRefresh && isSupportVisible()) {
            scrollListener.reset(recyclerView);
        }
        // Exposure is reported after every page, with the refresh flag passed along.
        exposureTracker.report(isRefresh);
    }

    @Override
    public void onLoadEnd() {
        super.onLoadEnd();
        exposureTracker.report();
        mixAdapter.onHostResume();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the register in onViewCreated; the adapter is released before the base class
        // tears down the view.
        EventBus.getDefault().unregister(this);
        if (mixAdapter != null)
            mixAdapter.release();
        super.onDestroyView();
    }

    @Override
    public String getReferer2() {
        return getReferer();
    }

    @Override
    public String getReferrerSuffix() {
        return "tTrend";
    }

    @Override
    public String getSource() {
        return "";
    }

    @Override
    public String getCategory() {
        return "";
    }

    @Override
    protected boolean isTrackingRefresh() {
        return true;
    }

    @Override
    public void startRefresh() {
        super.startRefresh();
        // Each refresh also resets playback and returns the list to the top.
        mixAdapter.resetPlayback();
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreAdapterData in initData.
        ListCacheManager.getInstance().saveAdapterData(outState, mixAdapter);
    }

    @Override
    public void onUploaded(ContentUpload offlineData, PostEntity postEntity) {
        List<PostMixUIEntity> list = adapter.getData();
        if (list == null || offlineData == null || postEntity == null) {
            return;
        }
        // Replace the local placeholder of this upload with the published post
        for (int i = 0; i < list.size(); i++) {
            PostEntity entity = list.get(i).getPostEntity();
            // The placeholder is matched by equality of its ContentUpload with the finished
            // upload, and only the first match is replaced.
            if (entity != null && entity.getUploadData() != null
                    && offlineData.equals(entity.getUploadData().getContentUpload())) {
                PostMixUIEntity uiEntity = new PostMixUIEntity();
                uiEntity.setPostEntity(postEntity);
                adapter.setData(i, uiEntity);
                break;
            }
        }
    }

    /**
     * Delivered on the main thread, so the adapter data can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if (event == null) return;
        List<PostMixUIEntity> list = mixAdapter.getData();
        for (PostMixUIEntity mixEntity : list) {
            PostEntity postEntity = mixEntity.getPostEntity();
            if (postEntity == null)
                continue;
            // Every post by event.uid is updated.
            if (FormatUtils.isEqual(event.uid, postEntity.getAuthorId())) {
                postEntity.getAuthor().setIs_following(event.type);
                // The post data is changed in place either way; a full redraw is requested only
                // while the fragment is not visible, once for each matching post.
                if (!isSupportVisible())
                    mixAdapter.notifyDataSetChanged();
            }
        }
    }
}
