/*
 * Shows a tag's recent posts in a paged list, backed by MixFollowPresenter and a PostMixAdapter.
 * initData builds both from the "tagHashs" and "language" arguments, and the base list fragment
 * gets them through createAdapter and createPresenter. setupAdapter adds infinite scrolling and
 * exposure tracking, and new pages, visibility changes and refreshes drive playback, exposure
 * reports and visible-item checks. Post deletions from LiveEventBus and follow changes from
 * EventBus are applied to rows already loaded. Adapter data is saved to and restored from
 * ListCacheManager across state changes.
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
import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.lanreza.starhalo.event.FollowEvent;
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

public class TagPostFragment extends BaseListFragment<PostMixUIEntity> implements ListDataView<PostMixUIEntity>, FeedConfig, StatKeyProvider {
    
    private String tagHash;
    private PostMixAdapter postAdapter;
    private MixFollowPresenter mixFollowPresenter;
    private InfiniteScrollListener scrollListener;
    private String language;
    private ExposureTracker exposureTracker;
    
    public static TagPostFragment newInstance(String referer, String tagHashId, String language) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referer);
        // These keys must match the ones initData reads back.
        args.putString("tagHashs", tagHashId);
        args.putString("language", language);
        TagPostFragment fragment = new TagPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        // Observed with the view as owner, so delivery follows the view's lifecycle.
        LiveEventBus.get().with("DeletePostEvent", BaseContentEntity.class).observe(getViewLifecycleOwner(), entity -> {
            removePost(entity);
        });
    }

    private void removePost(BaseContentEntity entity) {
        //删除帖子
        Iterator<PostMixUIEntity> it = adapter.getData().iterator();
        PostMixUIEntity item;
        while (it.hasNext()) {
            item = it.next();
            if(item.getPostEntity() != null
                    && FormatUtils.isEqual(item.getPostEntity().getItem_id(), entity.getItem_id())) {
                it.remove();
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, the presenter and adapter are never created.
        if (args == null) return;
        tagHash = args.getString("tagHashs");
        language = args.getString("language");
        mixFollowPresenter = new MixFollowPresenter(this, tagHash, language);
        postAdapter = new PostMixAdapter(getReferer(), getActivity(),
                this, NearbyConfig.DEFAULT_STYLE);
        // Rows cached in the saved state are put back into the new adapter, so onLazyInitView
        // finds data and skips its automatic refresh.
        ListCacheManager.getInstance().restoreAdapterData(savedInstanceState, postAdapter);
    }

    @Override
    protected BaseQuickAdapter<PostMixUIEntity, BaseViewHolder> createAdapter() {
        return postAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        return mixFollowPresenter;
    }

    @Override
    protected View getEmptyView() {
        return new CommonEmptyView(getActivity(), R.drawable.topic_post_list_empty,
                getString(R.string.topic_list_empty));
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Playback is paused while the fragment is hidden and resumed in onSupportVisible.
        postAdapter.onHostPause();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        if (isAutoRefresh()) {
            // An automatic refresh runs only when the adapter has no rows, so rows restored from
            // the cache are kept.
            if(postAdapter.getData().isEmpty()){
                startRefresh();
            }
        }
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The cast requires the base class to have set a LinearLayoutManager.
        LinearLayoutManager llm = (LinearLayoutManager)layoutManager;
        scrollListener = new InfiniteScrollListener(postAdapter, llm, false);
        recyclerView.addOnScrollListener(scrollListener);
        exposureTracker = new ExposureTracker(recyclerView, new ExposureTracker.ItemDataProvider() {
            @Override
            public BaseContentEntity getItem(int pos) {
                // Rows without a post entity are reported to the tracker as null.
                return postAdapter.getItem(pos) != null ? postAdapter.getItem(pos).getPostEntity() : null;
            }

            @Override
            public int getItemCount() {
                return postAdapter.getItemCount();
            }
        }, this);
    }

    @Override
    public void showListPage(List<PostMixUIEntity> datas, boolean isRefresh, boolean isEmpty) {
        super.showListPage(datas, isRefresh, isEmpty);
        // Visible items are checked only after a refresh while the fragment is visible, but
        // exposure is reported for every page.
        if (isRefresh && isSupportVisible()) {
            scrollListener.checkVisibleItems(recyclerView);
        }
        exposureTracker.report(isRefresh);
    }

    @Override
    public String getSourceKey() {
        return "";
    }

    @Override
    public String getSourceValue() {
        return "";
    }

    @Override
    public String getReferrerSuffix() {
        // The suffix that identifies this feed as the recent tab.
        return "tRecent";
    }

    @Override
    protected boolean isTrackingRefresh() {
        return true;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        exposureTracker.report();
        postAdapter.onHostResume();
    }

    @Override
    public void onDestroyView() {
        // The EventBus subscription is dropped before the adapter is released and the base view is
        // torn down.
        EventBus.getDefault().unregister(this);
        if (postAdapter != null) {
            postAdapter.release();
        }
        super.onDestroyView();
    }

    @Override
    public String getStatKey() {
        return getReferer();
    }

    @Override
    public void startRefresh() {
        // The adapter's playback is reset before the list scrolls back to the top.
        super.startRefresh();
        postAdapter.resetPlayback();
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current rows so initData can restore them into a new adapter.
        ListCacheManager.getInstance().saveAdapterData(outState, postAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if(event == null) {
            return;
        }
        //处理关注或者取关通知
        for (PostMixUIEntity item : postAdapter.getData()) {
            PostEntity postEntity = item.getPostEntity();
            // Every post by that author is updated.
            if(postEntity != null && FormatUtils.isEqual(event.uid, postEntity.getAuthorId())) {
                postEntity.getAuthor().setIs_following(event.type);
                // While visible, no refresh is issued here; while hidden, the adapter is notified
                // once for each matching post.
                if(!isSupportVisible()) {
                    postAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
