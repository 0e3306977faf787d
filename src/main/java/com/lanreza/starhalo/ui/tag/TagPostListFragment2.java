/*
 * Shows a paged, pull-to-refresh list of posts for the hashtags and language passed in the
 * fragment arguments. initData builds the loader and adapter and refills the adapter from saved
 * state; the base list fragment uses them through createAdapter and createPresenter. Loaded pages
 * come back through showListPage and onLoadEnd, which attach infinite scrolling and report item
 * exposure. A greenrobot EventBus subscription, registered in onViewCreated and unregistered in
 * onDestroyView, updates follow state, and a LiveEventBus observer tied to the view lifecycle
 * drops deleted posts.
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
import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.util.FormatUtils;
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

public class TagPostListFragment2 extends BaseListFragment<PostMixUIEntity> implements ListDataView<PostMixUIEntity>, FeedConfig, StatKeyProvider {

    private MixFeedPresenter tagPostLoader;
    private PostMixAdapter postAdapter;
    private String tagHashs;
    private String language;
    private InfiniteScrollListener scrollListener;
    private ExposureTracker exposureTracker;

    public TagPostListFragment2() {
    }

    /**
     * Packs the referer, tag string and language into the arguments that initData later reads back
     * under the same keys.
     */
    public static TagPostListFragment2 newInstance(String prePageReferer, String hashTags, String language) {
        Bundle args = new Bundle();
        setPrePageReferer(args, prePageReferer);
        args.putString("tagHashs", hashTags);
        args.putString("language", language);
        TagPostListFragment2 fragment = new TagPostListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);

        // Observed with the view as lifecycle owner, so no explicit removal is needed.
        LiveEventBus.get()
                .with("DeletePostEvent", BaseContentEntity.class)
                .observe(getViewLifecycleOwner(), this::removeDeletedPost);

    }

    /**
     * Removes only the first list item whose post id matches the deleted content, then rebinds the
     * whole list. Items with no post entity are skipped.
     */
    private void removeDeletedPost(BaseContentEntity content) {
        final Iterator<PostMixUIEntity> it = adapter.getData().iterator();
        while (it.hasNext()) {
            final PostMixUIEntity item = it.next();
            if (item.getPostEntity() != null
                    && FormatUtils.isEqual(item.getPostEntity().getItem_id(), content.getItem_id())) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping over the adapter's data.
                it.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        // When the arguments are missing, nothing is built and the loader and adapter stay null.
        if (bundle == null) return;
        tagHashs = bundle.getString("tagHashs");
        language = bundle.getString("language");
        tagPostLoader = new MixFeedPresenter(this, tagHashs, language);
        postAdapter = new PostMixAdapter(getReferer(), getActivity(), this, NearbyConfig.LAYOUT_MODE);
        // Refills the new adapter from data saved in onSaveInstanceState, if any, so a recreated
        // fragment can show its old list.
        ListCacheManager.getInstance().restoreAdapterData(savedInstanceState, postAdapter);
    }

    @Override
    protected BaseQuickAdapter<PostMixUIEntity, BaseViewHolder> createAdapter() {
        return postAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        return tagPostLoader;
    }

    @Override
    protected View getEmptyView() {
        return new CommonEmptyView(getActivity(), R.drawable.topic_post_list_empty, getString(R.string.topic_list_empty));
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
        // Paired with onHostResume in onLoadEnd: the adapter is paused while a pull refresh loads
        // and resumed when loading ends.
        postAdapter.onHostPause();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // Loads only when the list is empty, so a list restored in initData is shown as it is
        // instead of being reloaded.
        if (isAutoRefresh() && postAdapter.getData().isEmpty())
            startRefresh();
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Assumes the base class uses a LinearLayoutManager; any other manager makes this cast
        // throw.
        final LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        this.scrollListener = new InfiniteScrollListener(postAdapter, lm, false);
        recyclerView.addOnScrollListener(scrollListener);
        exposureTracker = new ExposureTracker(recyclerView, new ExposureTracker.ItemDataProvider() {
            @Override
            public BaseContentEntity getItem(int position) {
                // Maps an adapter position to its post for exposure reporting; a null item gives
                // null.
                return postAdapter.getItem(position) != null ? postAdapter.getItem(position).getPostEntity() : null;
            }

            @Override
            public int getItemCount() {
                return postAdapter.getItemCount();
            }

        }, this);
    }

    @Override
    public void showListPage(List<PostMixUIEntity> posts, boolean isReload, boolean hasMore) {
        super.showListPage(posts, isReload, hasMore);
        // The infinite-scroll listener is re-attached only after a full reload while the page is
        // visible, not after appending a further page.
        if (isReload && isSupportVisible())
            scrollListener.attach(recyclerView);
        exposureTracker.report(isReload);
    }

    @Override
    public void onLoadEnd() {
        super.onLoadEnd();
        // Reports exposure again once loading ends, then resumes the adapter that onPullToRefresh
        // paused.
        exposureTracker.report();
        postAdapter.onHostResume();
    }

    @Override
    public void onDestroyView() {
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
        super.startRefresh();
        postAdapter.resetPlayback();
        // Scrolls to the top after the adapter's playback is reset, so the fresh first page starts
        // from item 0.
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the adapter's items so initData can restore them through restoreAdapterData when
        // the fragment is recreated.
        ListCacheManager.getInstance().saveAdapterData(outState, postAdapter);
    }

    @Override
    protected boolean isTrackingRefresh() {
        return true;
    }

    @Override
    public String getSource() {
        return "";
    }

    @Override
    public String getCategory() {
        return "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FollowEvent event) {
        // Updates every post by the followed author.
        if (event == null) return;
        // Every post whose author id equals event.uid gets the event's type as its follow state.
        // The list is rebound only while the page is not visible, once per matching post.
        for (PostMixUIEntity mixEntity : postAdapter.getData()) {
            final PostEntity entity = mixEntity.getPostEntity();
            if (entity != null && FormatUtils.isEqual(event.uid, entity.getAuthorId())) {
                entity.getAuthor().setIs_following(event.type);
                if (!isSupportVisible())
                    postAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "tFeature";
    }
}
