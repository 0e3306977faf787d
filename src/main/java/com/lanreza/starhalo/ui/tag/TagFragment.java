/*
 * Shows the tag categories in a three-column grid under a header of recent and trending tags.
 * TagPresenter fills the grid through showTags, first from cache and then from the network, the
 * first time the page becomes visible with an empty grid. Tapping a category opens
 * TagDialogFragment. The child tag picked there is posted as a TagEvent on LiveEventBus under
 * "TagClickEvent" with the source "category", and a tapped header chip is posted the same way with
 * the source "recent".
 */
package com.lanreza.starhalo.ui.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TagEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.tag.event.TagEvent;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

public class TagFragment extends PageTrackFragment implements BaseQuickAdapter.OnItemClickListener, TagContract.TagViewContract {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TagGridAdapter adapter;
    private TagContract.TagPresenterContract presenter;

    private ViewGroup headerView;

    public static TagFragment newInstance(String prePageReferer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, prePageReferer);

        TagFragment fragment = new TagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tag, null);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView = rootView.findViewById(com.ixnobex.login.R.id.recyclerView);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        int column = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), column);
        int dp9 = ScreenUtil.dpToPx(getActivity(), 9);
        recyclerView.setPadding(dp9, dp9, dp9, dp9);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TagGridAdapter();
        // The header is built once here, so history recorded later shows only after the view is
        // recreated.
        adapter.addHeaderView(createHeaderView());
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        toolbar = view.findViewById(R.id.toolbar);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Created last; onSupportVisible relies on both the adapter and the presenter being set
        // here.
        presenter = new TagPresenter(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // layout is loaded and will pre load cached data.
        if (adapter.getData().isEmpty()) {
            presenter.loadCachedTags();
            // then load remote data.
            presenter.loadRemoteTags();
        }
    }

    private View createHeaderView() {
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.view_tag_search_header, recyclerView, false);

        TextView tvRecent = headerView.findViewById(R.id.tvRecent);
        FlexboxLayout flexboxRecent = headerView.findViewById(R.id.flexboxRecent);
        TextView tvTrending = headerView.findViewById(R.id.tvTrending);
        FlexboxLayout flexboxTrending = headerView.findViewById(R.id.flexboxTrending);
        View spTag = headerView.findViewById(R.id.spTag);

        List<TagChildEntity> tagChildEntityList = SearchHistoryHelper.getTagHistory();
        Type type = new TypeToken<List<TagChildEntity>>() {
        }.getType();
        // Trending tags come from remote config group "buss", key "trendingTag", field "items",
        // parsed as a list of TagChildEntity with null as the default.
        List<TagChildEntity> trendList = RemoteConfig.INSTANCE.getConfig("buss", "trendingTag")
                .getObjectByType("items", type, null);

        // With no history the recent row turns into a prompt: its icon is removed, and the chip
        // area and separator are hidden.
        if (tagChildEntityList == null || tagChildEntityList.isEmpty()) {
            tvRecent.setText("Select a topic for your post");
            tvRecent.setCompoundDrawables(null, null, null, null);
            flexboxRecent.setVisibility(View.GONE);
            spTag.setVisibility(View.GONE);
        } else {
            tvRecent.setText(R.string.recent);
            flexboxRecent.setVisibility(View.VISIBLE);
            spTag.setVisibility(View.VISIBLE);
            flexboxRecent.removeAllViews();
            for (TagChildEntity childEntity : tagChildEntityList) {
                flexboxRecent.addView(createTagChip(childEntity));
            }
        }

        // Without trending tags both the label and the chips are hidden; otherwise the chips are
        // rebuilt from scratch.
        if (trendList == null || trendList.isEmpty()) {
            tvTrending.setVisibility(View.GONE);
            flexboxTrending.setVisibility(View.GONE);
        } else {
            tvTrending.setVisibility(View.VISIBLE);
            flexboxTrending.setVisibility(View.VISIBLE);
            flexboxTrending.removeAllViews();
            // Trending chips use the same click listener as recent ones, so they also post with
            // the source "recent".
            for (TagChildEntity childEntity : trendList) {
                flexboxTrending.addView(createTagChip(childEntity));
            }
        }

        return headerView;
    }

    @Override
    public void showTags(List<TagEntity> tags, List<TagChildEntity> hotTags) {
        // A null or empty list leaves the grid as it is, so an empty response does not clear
        // categories already shown.
        if (tags == null || tags.isEmpty()) {
            return;
        }
        adapter.setNewData(tags);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reports the clicked category, then opens it in the dialog with a listener that posts the
        // chosen child tag instead of opening the topic home.
        TagEntity tagEntity = this.adapter.getItem(position);
        FeedReporter reporter = new FeedReporter();
        reporter.reportCategoryClick(getReferer(), tagEntity.getCate1());
        TagDialogFragment.newInstance(getReferer(), tagEntity,
                entity -> postTagEvent(entity))
                .show(getActivity().getSupportFragmentManager(), "");
    }


    /**
     * Posts the tag name, hash and English name with the source "category".
     */
    private static void postTagEvent(TagChildEntity entity) {
        LiveEventBus.get().with("TagClickEvent")
                .setValue(new TagEvent(entity.getTag(), entity.getTag_hash(),
                        entity.getTag_en(), "category"));
    }

    private View createTagChip(TagChildEntity entity) {
        View view = AppUtils.createTagView(getActivity(), false, entity.getTag());
        view.setTag(entity);
        view.setOnClickListener(itemClickListener);
        return view;
    }

    private View.OnClickListener itemClickListener = v -> postRecentTagEvent(v);

    private static void postRecentTagEvent(View v) {
        // The entity was stored as the chip's tag in createTagChip.
        TagChildEntity entity = (TagChildEntity) v.getTag();
        LiveEventBus.get().with("TagClickEvent")
                .setValue(new TagEvent(entity.getTag(), entity.getTaghash(), entity.getTag_en(), "recent"));
    }

    @Override
    public String getReferrerSuffix() {
        return "cate";
    }
}
