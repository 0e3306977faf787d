/*
 * Feeds a single list with mixed search results: image and moment carousels, tag cards and single
 * tags, user cards and single users, and videos. The MultiTypeDelegate maps each item's search
 * type to a view type. onCreateDefViewHolder builds the matching holder, with videos as the
 * fallback for any other type, and bindItem binds it. The compact flags and the card visibility
 * listener are read when a holder is created, while the keyword is read on every bind. The adapter
 * acts as the TagCardHost that gives card holders the page's stat key provider and the shared
 * reporter.
 */
package com.lanreza.starhalo.ui.tag.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.lanreza.starhalo.entity.ISearchItemType;
import com.lanreza.starhalo.entity.SearchCardListEntity;
import com.lanreza.starhalo.entity.SearchCardTagListEntity;
import com.lanreza.starhalo.entity.SearchCardUserListEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.detail.VideoDetailActivity;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.user.SearchUserViewHolder;
import com.lanreza.starhalo.ui.user.UserViewHolder;
import com.lanreza.starhalo.utils.AppUtils;

public class SearchAllAdapter extends BaseQuickAdapter<ISearchItemType, BaseViewHolder> implements TagCardHost {

    private StatKeyProvider pageProvider;
    private FeedReporter statTracker;
    private SearchCardHolder.VisibleItemsListener cardVisibilityListener;

    private String keyword;
    private boolean compactTag;
    private boolean compactUser;

    public SearchAllAdapter(StatKeyProvider pageProvider) {
        // Passes layout id 0 because every holder is built in onCreateDefViewHolder rather than
        // from a single default layout.
        super(0);
        this.pageProvider = pageProvider;
        statTracker = new FeedReporter();
        setMultiTypeDelegate(new MultiTypeDelegate<ISearchItemType>() {
            @Override
            protected int getItemType(ISearchItemType iSearchItemType) {
                // The item's own search type becomes its view type, so it must match one of the
                // ISearchItemType constants handled below, or the item is shown as a video.
                return iSearchItemType.getSearchType();
            }
        });
    }

    protected void convert(BaseViewHolder helper, ISearchItemType item) {
        bindItem(helper, item);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ISearchItemType.S_TYPE_IMAGE_LIST:
                return SearchCardHolder.createSearchImageCard(parent, statTracker, pageProvider, cardVisibilityListener);
            case ISearchItemType.S_TYPE_MOMENT_LIST:
                return SearchCardHolder.createSearchMomentCard(parent, statTracker, pageProvider, cardVisibilityListener);
            case ISearchItemType.S_TYPE_TAG_LIST:
                return SearchTagCardHolder.create(parent, this);
            case ISearchItemType.S_TYPE_TAG:
                return SearchTagHolder.create(parent, this, compactTag);
            case ISearchItemType.S_TYPE_USER:
                // The user holder receives the stat key as a string when it is built, not the
                // provider, so it keeps the key that held at creation time.
                return SearchUserViewHolder.Factory.create(parent, pageProvider.getStatKey(),compactUser);
            case ISearchItemType.S_TYPE_USER_LIST:
                return SearchUserCardHolder.create(parent, this);
            default:
                return SearchVideoHolder.create(parent, statTracker, pageProvider, videoClickListener);
        }
    }

    protected void bindItem(BaseViewHolder helper, ISearchItemType item) {
        // Each branch needs both the holder class and the item class to match. Any other pairing
        // binds nothing and leaves the recycled holder showing its previous content.
        if (helper instanceof SearchVideoHolder && item instanceof VideoEntity) {
            ((SearchVideoHolder) helper).bind((VideoEntity) item, keyword);
        } else if (helper instanceof SearchCardHolder && (item instanceof SearchCardListEntity)) {
            final SearchCardHolder holder = (SearchCardHolder) helper;
            holder.bindSearchCard((SearchCardListEntity) item, keyword);
            // Carousel covers are shown only when the row directly above holds a single video, tag
            // or user.
            holder.setCoverVisible(followsContentItem(helper.getLayoutPosition()));
        } else if (helper instanceof SearchTagCardHolder && (item instanceof SearchCardTagListEntity)) {
            final SearchTagCardHolder holder = (SearchTagCardHolder) helper;
            holder.bind((SearchCardTagListEntity) item, keyword);
            holder.setCardState(followsContentItem(helper.getLayoutPosition()));
        } else if (helper instanceof SearchTagHolder && (item instanceof TagChildEntity)) {
            ((SearchTagHolder) helper).bind((TagChildEntity) item, keyword);
        } else if (helper instanceof UserViewHolder && (item instanceof UserEntity)) {
            ((UserViewHolder) helper).bind((UserDetailInfo) item, keyword);
        } else if (helper instanceof SearchUserCardHolder && (item instanceof SearchCardUserListEntity)) {
            final SearchUserCardHolder holder = (SearchUserCardHolder) helper;
            holder.bind((SearchCardUserListEntity) item, keyword);
            holder.setCardState(followsContentItem(helper.getLayoutPosition()));
        }
    }

    /**
     * Checks whether the item one slot before the given layout position is a single-result type.
     * For example, a card at layout position 3 looks at data index 2. Position 0 and positions
     * past the data end give false.
     */
    private boolean followsContentItem(int position) {
        position -= 1;
        if (position < 0 || position >= getData().size()) return false;
        final ISearchItemType item = getItem(position);
        return item != null && (item instanceof VideoEntity || item instanceof TagChildEntity || item instanceof UserDetailInfo);
    }

    public void setKeyword(String keyword) {
        // Used at the next bind only, so rows already on screen keep their old highlight until the
        // list rebinds them.
        this.keyword = keyword;
    }

    public void setCompactTag(boolean compactTag) {
        // Read only when tag holders are created; changing it later does not affect holders that
        // already exist.
        this.compactTag = compactTag;
    }

    public void setCompactUser(boolean compactUser) {
        this.compactUser = compactUser;
    }

    @Override
    public StatKeyProvider getStatKeyProvider() {
        return pageProvider;
    }

    @Override
    public FeedReporter getReporter() {
        return statTracker;
    }

    /**
     * Ignores taps with no view or entity. Otherwise it opens the video detail with a transition,
     * calls onLike through a search-scoped ContentActionPresenter, and sends three click reports
     * that include the current keyword.
     */
    private SearchVideoHolder.CoverClickListener videoClickListener = new SearchVideoHolder.CoverClickListener() {
        @Override
        public void onCoverClick(View view, VideoEntity entity) {
            if (view == null || entity == null) return;
            VideoDetailActivity.startWithTransition(AppUtils.findActivity(view), entity, pageProvider.getStatKey(),false, false, null, null);

            ContentActionPresenter actionPresenter = new ContentActionPresenter(view.getContext(), "search");
            actionPresenter.onLike(entity);

            statTracker.reportListClickDetail(entity, pageProvider);
            statTracker.reportCtrClick(entity, pageProvider);
            statTracker.reportSearchResultClick(entity.getCtype(), keyword, entity.getItem_id(), pageProvider.getStatKey());

        }
    };

    public void setCardVisibilityListener(SearchCardHolder.VisibleItemsListener cardVisibilityListener) {
        // Carousel holders receive this listener when they are created, so it must be set before
        // the list first creates them.
        this.cardVisibilityListener = cardVisibilityListener;
    }
}
