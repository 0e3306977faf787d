/*
 * Lists trending categories without paging, with a header of hot tags above the rows.
 * TrendingTagPresenter feeds it: showTrendingTags fills or hides the header, and the inherited
 * list methods fill the rows. Tags in the header and tags inside category rows both open the topic
 * home and report the click. The two differ only in their report label, "hot_tag" or "reco_tag".
 */
package com.lanreza.starhalo.ui.tag;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.SearchTrendingEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.tag.adapter.TrendingTagAdapter;
import com.lanreza.starhalo.ui.widget.PageErrorView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;

public class TrendingTagFragment extends BaseListFragment<SearchTrendingEntity>
        implements TrendingContract.View2{
    private View headerView;
    private FlexboxLayout tagFlexbox;
    /**
     * Shared by both click handlers so reports carry this page's referer, with empty source and
     * category.
     */
    private StatKeyProvider refererProvider = new StatKeyProvider() {
        @Override
        public String getReferer2() {
            return getReferer();
        }

        @Override
        public String getSource() {
            return "";
        }

        @Override
        public String getCategory() {
            return "";
        }
    };

    public static TrendingTagFragment newInstance(String referer) {
        Bundle bundle = new Bundle();
        setPrePageReferer(bundle, referer);
        TrendingTagFragment fragment = new TrendingTagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter<SearchTrendingEntity, BaseViewHolder> createAdapter() {
        // Row tags inside each category use the reco-tag listener, which reports with the
        // "reco_tag" label.
        return new TrendingTagAdapter(recoTagClickListener);
    }

    @Override
    protected LoadingView createPresenter() {
        return new TrendingTagPresenter(this);
    }

    @Override
    public void showTrendingTags(List<TagChildEntity> tags) {
        // The header is added only once. createHeaderView sets headerView and tagFlexbox as a
        // side effect, and the lines below need both.
        if (headerView == null)
            adapter.addHeaderView(createHeaderView());
        // For null or empty tags, the title, divider and flexbox are hidden, but the header itself
        // stays in the adapter.
        if (tags == null || tags.isEmpty()) {
            headerView.findViewById(R.id.tvTreading).setVisibility(View.GONE);
            headerView.findViewById(R.id.view).setVisibility(View.GONE);
            tagFlexbox.setVisibility(View.GONE);
            return;
        }
        headerView.findViewById(R.id.tvTreading).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.view).setVisibility(View.VISIBLE);
        tagFlexbox.setVisibility(View.VISIBLE);
        // The presenter can call this twice, once with cached data and once with network data, so
        // old tag views are cleared first to avoid duplicates.
        tagFlexbox.removeAllViews();
        for (TagChildEntity tag : tags) {
            View tagView = createTagView(tag);
            tagFlexbox.addView(tagView);
        }
    }

    private View createHeaderView() {
        // Inflated against recyclerView without attaching, so the header gets layout params suited
        // to the list.
        headerView = getLayoutInflater().inflate(R.layout.view_trending_tag_header, recyclerView, false);
        tagFlexbox = headerView.findViewById(R.id.flexbox_hot);
        return headerView;
    }

    private View.OnClickListener hotTagClickListener = this::onHotTagClick;
    private View.OnClickListener recoTagClickListener = this::onRecoTagClick;

    private void onHotTagClick(View v) {
        // Only TextView senders are handled; tag views from createTagView carry a TagChildEntity
        // as their tag.
        if (v instanceof TextView) {
            TagChildEntity tag = (TagChildEntity) v.getTag();
            TopicHomeFragment.openTopicHome(getActivity(), tag, getReferer());
            new FeedReporter().reportTagClickForEntity(null, tag, refererProvider, "hot_tag");
        }
    }

    private void onRecoTagClick(View v) {
        TagChildEntity tag = (TagChildEntity) v.getTag();
        TopicHomeFragment.openTopicHome(getActivity(), tag, getReferer());
        new FeedReporter().reportTagClickForEntity(null, tag, refererProvider, "reco_tag");
    }

    private View createTagView(TagChildEntity data) {
        View view = AppUtils.createTagView(getActivity(), false, data.getTag());
        // Hot tags get the same 18dp red icon used on the search-history page.
        if (data.getIshot() == 1) {
            final Resources resources = getResources();
            Drawable hot = resources.getDrawable(R.drawable.icon_label_hot_red);
            final int size = ScreenUtil.dpToPx(getActivity(), 18);
            hot.setBounds(0, 0, size, size);
            ((TextView) view).setCompoundDrawables(hot, null, null, null);
        }

        view.setTag(data);
        view.setOnClickListener(hotTagClickListener);
        return view;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // The presenter delivers the whole list in one page marked as the end, so there is nothing
        // more to load.
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override
    protected boolean canRetry() {
        // Allows the error view to retry loading.
        return true;
    }

    @Override
    public String getReferrerSuffix() {
        return "dic";
    }
}
