/*
 * Shows a tag-picking screen: a three-column grid of tag categories below a header of recently
 * used tags and remotely configured trending tags. Picking a header chip, or a child tag in the
 * dialog that a category cell opens, posts a TagClickEvent on the "TagClickEvent" LiveEventBus
 * channel. The presenter is created in onViewCreated. Loading starts when the fragment becomes
 * visible while the grid is still empty, and the categories come back through showTags. The header
 * is built once, while the adapter is set up.
 */
package com.lanreza.starhalo.ui.tag;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.remoteconfig.core.RemoteConfigManager;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TagEntity;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.tag.event.TagClickEvent;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.List;

public class TagSearchFragment extends PageTrackFragment implements BaseQuickAdapter.OnItemClickListener, TagContract.TagListView {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TagGridAdapter adapter;
    private TagContract.TagListPresenter presenter;
    private ViewGroup headerView;

    /**
     * The referer goes into the argument bundle before it is attached, so it stays with the
     * fragment's arguments.
     */
    public static TagSearchFragment newInstance(String preReferer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, preReferer);
        TagSearchFragment fragment = new TagSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout params are applied to the root.
        View root = inflater.inflate(R.layout.fragment_tag, null);
        root.setBackgroundColor(getResources().getColor(R.color.white));

        recyclerView = root.findViewById(R.id.recyclerView);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Three columns, with 9 dp of padding on every side of the list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        int padding = ScreenUtil.dpToPx(getActivity(), 9f);
        recyclerView.setPadding(padding,padding,padding,padding);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TagGridAdapter();
        // createHeaderView uses recyclerView as the inflation parent, so it relies on onCreateView
        // having assigned that field first.
        adapter.addHeaderView(createHeaderView());
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        // The toolbar becomes the activity's support action bar, and options-menu callbacks are
        // turned on.
        toolbar = view.findViewById(com.facebook.ads.R.id.toolbar);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // onSupportVisible uses both the adapter and the presenter.
        presenter = new TagDataPresenter(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Loading repeats on every visibility until categories arrive. If showTags gets an empty
        // list, the data stays empty and the next visibility loads again.
        if (adapter.getData().isEmpty()) {
            presenter.loadTags();
            presenter.loadHotTags();
        }
    }

    private View createHeaderView() {
        headerView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.view_tag_search_header, recyclerView, false);

        TextView tvRecent = headerView.findViewById(R.id.tvRecent);
        FlexboxLayout flexboxRecent = headerView.findViewById(R.id.flexboxRecent);
        TextView tvTrending = headerView.findViewById(R.id.tvTrending);
        FlexboxLayout flexboxTrending = headerView.findViewById(R.id.flexboxTrending);
        View vLine = headerView.findViewById(R.id.vLine);

        List<TagChildEntity> recentTags = RecentTagStore.getRecentTags();
        // Reads the "items" value of the "buss"/"trendingTag" remote config section as a list of
        // TagChildEntity. The default is null, which is handled below the same way as an empty
        // list.
        List<TagChildEntity> trendingTags = RemoteConfigManager.INSTANCE.getSection("buss", "trendingTag").getValue("items", new TypeToken<List<TagChildEntity>>(){}.getType(), null);
        // With no recent tags, the header becomes a prompt. It shows the video text when an
        // activity exists and its intent's "key_is_video" extra is true or absent. With no
        // activity, or the extra false, it shows the image text.
        if ((recentTags == null) || recentTags.isEmpty()) {

            if (getActivity() != null
                    && getActivity().getIntent().getBooleanExtra("key_is_video", true)) {
                tvRecent.setText(R.string.select_tag_for_video);
            } else {
                tvRecent.setText(R.string.select_tag_for_image);
            }
            tvRecent.setCompoundDrawables(null, null, null, null);
            flexboxRecent.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        } else {
            tvRecent.setText(R.string.recent);
            flexboxRecent.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);

            // Clears any old chips, then adds one chip per tag in list order.
            flexboxRecent.removeAllViews();
            for (TagChildEntity recentTag : recentTags) {
                flexboxRecent.addView(createTagView(recentTag));
            }
        }
        if ((trendingTags == null) || trendingTags.isEmpty()) {
            tvTrending.setVisibility(View.GONE);
            flexboxTrending.setVisibility(View.GONE);
        } else {
            tvTrending.setVisibility(View.VISIBLE);
            flexboxTrending.setVisibility(View.VISIBLE);
            flexboxTrending.removeAllViews();
            for (TagChildEntity trendingTag : trendingTags) {
                flexboxTrending.addView(createTagView(trendingTag));
            }
        }
        return headerView;
    }

    @Override
    public void showTags(List<TagEntity> tagEntities, List<TagChildEntity> trendingTags) {
        // A null or empty result is ignored, so whatever the grid already shows is kept.
        if ((tagEntities != null) && !tagEntities.isEmpty()) {
            adapter.setNewData(tagEntities);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The category's cate1 is reported to analytics. Then a TagDialog lists its children, and
        // a chosen child is posted with source "category".
        TagEntity entity = (TagEntity) this.adapter.getItem(position);
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.reportCategoryClick(getReferer(), entity.getCate1());
        TagDialog.newInstanceWithListener(getReferer(), entity, tagChildEntity -> sendCategoryTagEvent(tagChildEntity)).show(getActivity().getSupportFragmentManager(), "");
    }

    private static void sendCategoryTagEvent(TagChildEntity tagChildEntity) {
        LiveEventBus.get().with("TagClickEvent").setValue(
                new TagClickEvent(tagChildEntity.getTag(), tagChildEntity.getTag_hash(),
                        tagChildEntity.getTag_en(), "category"));
    }

    private View createTagView(TagChildEntity entity) {
        // The entity is stored as the view's tag so the shared click listener can get it back.
        View tagView = AppUtils.createTagView(getActivity(), false, entity.getTag());
        tagView.setTag(entity);
        tagView.setOnClickListener(tagClickListener);
        return tagView;
    }

    /**
     * All chips share this one listener, so trending chips also post with source "recent".
     */
    private View.OnClickListener tagClickListener = view -> sendRecentTagEvent(view);

    private static void sendRecentTagEvent(View view) {
        TagChildEntity entity = (TagChildEntity) view.getTag();
        LiveEventBus.get().with("TagClickEvent").setValue(
                new TagClickEvent(entity.getTag(), entity.getTaghash(),
                        entity.getTag_en(), "recent"));
    }

    @Override
    public String getReferrerSuffix() {
        return "cate";
    }
}
