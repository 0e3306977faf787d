/*
 * Builds the search page's history panel and a recommended-tags list underneath it. Each time the
 * fragment becomes visible, it reloads saved terms from SearchHistoryStore and shows them
 * collapsed to two rows. updateHistoryView is the one place that picks the rows to show and sets
 * the tvClear button, which first works as "show all" and then as "clear history". Tapping a term
 * passes it to SearchActivity.record. onDataLoaded fills the tag list, and tapping a tag opens
 * UnionTagFragment and reports the click through AnalyticsTracker.
 */
package com.lanreza.starhalo.ui.tag;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagInfoEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.ui.base.DataCallback;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.home.ReportInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends PageTrackFragment implements View.OnClickListener, DataCallback<List<TagInfoEntity>> {

    private RecyclerView historyRecycler;

    /**
     * The full stored history, which stays null until loadHistory assigns it; when collapsed, the
     * adapter shows only a copied two-item prefix of it.
     */
    List<String> historyList;
    private HistoryAdapter historyAdapter;
    private RecyclerView recommendRecycler;
    private BaseQuickAdapter<TagInfoEntity, BaseViewHolder> recommendAdapter;
    private TextView clearButton;
    /**
     * True while the list is expanded, so a single delete re-renders the list without collapsing
     * it again.
     */
    private boolean showAll = false;

    private TextView recommendTitle;

    public static HistoryFragment newInstance(String prePageReferer) {
        Bundle bundle = new Bundle();
        HistoryFragment fragment = new HistoryFragment();
        setPrePageReferer(bundle, prePageReferer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showLoadError(String errorStr) {
    }

    @Override
    public String getReferrerSuffix() {
        return "ser";
    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the layout's root are ignored.
        return inflater.inflate(R.layout.fragment_history, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        historyRecycler = (RecyclerView) view.findViewById(R.id.rcvHistory);
        recommendRecycler = (RecyclerView) view.findViewById(R.id.rcvRecommend);
        recommendTitle = (TextView) view.findViewById(R.id.tvRecommend);
        clearButton = (TextView) view.findViewById(R.id.tvClear);
        clearButton.setOnClickListener(this);

        // Kept hidden until updateHistoryView knows whether any history exists.
        clearButton.setVisibility(View.GONE);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(RecyclerView.VERTICAL);
        historyRecycler.setLayoutManager(lm);
        // historyList may still be null here, so the adapter starts empty; loadHistory later
        // supplies the real list through setItems.
        historyAdapter = new HistoryAdapter(getContext(), historyList, new HistoryAdapter.ItemListener() {
            @Override
            public void onItemDelete(int position) {
                // The displayed list is either the full list or a prefix copy of it, so an adapter
                // position indexes the same term in historyList in both cases.
                if (position < HistoryFragment.this.historyList.size()) {
                    SearchHistoryStore.remove(historyList.get(position));
                    EventLogger.create("search_history_delete")
                            .put("item_name", historyList.get(position))
                            .put("referer", getReferer())
                            .put("action_type", "single")
                            .send();
                    historyList.remove(position);
                    // Passing showAll keeps the current view mode. For example, if collapsed
                    // history shrinks from 3 to 2 terms, both now fit, the full list is shown, and
                    // the button switches to Clear.
                    updateHistoryView(showAll);
                }
            }

            @Override
            public void onItemClick(int position) {
                recordSearch(historyList.get(position));
                hideSoftInput();
            }
        });
        historyRecycler.setAdapter(historyAdapter);
        recommendRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,
                false));

        // The adapter is kept in a field so onDataLoaded can hand it new data later.
        recommendRecycler.setAdapter(recommendAdapter = new BaseQuickAdapter<TagInfoEntity, BaseViewHolder>(R.layout.search_tag_recm) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, TagInfoEntity tag) {
                bindItem(baseViewHolder, tag);
            }

            protected void bindItem(BaseViewHolder holder, TagInfoEntity tag) {
                holder.setText(R.id.item_name, tag.getTag());
                // The view count goes through FormatUtils, followed by the localized "view" label.
                holder.setText(R.id.item_view, FormatUtils.formatCount(tag.getViews()) + " " + getString(R.string.view));
                // Every row shares one listener, and the entity is stored as the row's tag so
                // onTagClick can get it back.
                holder.itemView.setOnClickListener(tagClickListener);
                holder.itemView.setTag(tag);
            }
        });
    }

    /**
     * A field initializer, so it already exists when initViews binds the first recommendation
     * rows.
     */
    private View.OnClickListener tagClickListener = view -> onTagClick(view);
    private void onTagClick(View view) {
        TagInfoEntity info = (TagInfoEntity) view.getTag();
        FragmentContainerActivity.start(getActivity(), UnionTagFragment.newInstance(getReferer(), info),
                "", false);

        // 上报点击
        new AnalyticsTracker().track(null, info, new ReportInfoProvider() {
            @Override
            public String getReferer() {
                // Gives the tracker the same referer this page uses.
                return HistoryFragment.this.getReferer();
            }

            @Override
            public String getPrimaryExtra() {
                return "";
            }

            @Override
            public String getSecondaryExtra() {
                return "";
            }
        }, "historyRcm");
    }

    @Override
    public void onInject(Bundle savedInstanceState) {
        super.onInject(savedInstanceState);
        new FragmentInjector().inject(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs on every visibility, so returning to this page picks up new searches and collapses
        // the list again.
        loadHistory();
    }

    private void loadHistory() {
        this.historyList = SearchHistoryStore.loadAll();
        updateHistoryView(false);
    }

    /**
     * The parameter really means "show everything". With 5 terms and false, the first 2 are
     * copied, 5 > 2, and the button reads all_history with no icon. With true, all 5 show and it
     * reads Clear_history with the delete icon.
     */
    private void updateHistoryView(boolean clearClicked) {
        showAll = clearClicked;

        if (historyList != null && historyList.size() > 2 && !clearClicked) {
            // A copy rather than the subList view, because changing historyList later would make a
            // live subList throw ConcurrentModificationException.
            ArrayList<String> copyList = new ArrayList<>(historyList.subList(0,
                    2));
            historyAdapter.setItems(copyList);
        } else {
            historyAdapter.setItems(historyList);
        }

        if (historyList == null || historyList.size() == 0) {
            clearButton.setVisibility(View.GONE);
        } else {
            // More stored terms than displayed rows means the list is collapsed.
            if (historyList.size() > historyAdapter.getItemCount()) {
                clearButton.setText(R.string.all_history);
                clearButton.setCompoundDrawables(null,null, null, null);
            } else {
                clearButton.setText(R.string.Clear_history);
                Drawable clearDrawable = getResources().getDrawable(R.drawable.icon_search_delete_02);
                // setCompoundDrawables draws using the drawable's bounds, so without setBounds the
                // icon would have zero size.
                clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
                clearButton.setCompoundDrawables(clearDrawable, null, null, null);
            }
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    private void recordSearch(String key) {
        // Requires the host activity to be a SearchActivity, since the cast fails otherwise.
        if (getActivity() != null) {
            ((SearchActivity)getActivity()).record(key, "page", "history", getReferer());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvClear) {
            // The same collapsed test that updateHistoryView uses: in "all history" mode the tap
            // expands the list instead of clearing it.
            if (historyList != null && historyList.size() > historyAdapter.getItemCount()) {
                historyAdapter.setItems(historyList);
                updateHistoryView(true);
            } else {
                // Otherwise the button is in Clear mode. It wipes the store, logs a bulk delete,
                // and empties the in-memory list, which the adapter shares, after which
                // updateHistoryView hides the button.
                SearchHistoryStore.clearAll();
                EventLogger.create("search_history_delete")
                        .put("referer", getReferer())
                        .put("action_type", "all")
                        .send();
                historyList.clear();
                historyAdapter.setItems(historyList);
                updateHistoryView(false);
            }
        }
    }

    @Override
    public void onDataLoaded(List<TagInfoEntity> data) {
        // The title is shown whatever arrives, but the show event is logged only when data is
        // non-null.
        recommendAdapter.setNewData(data);
        recommendTitle.setVisibility(View.VISIBLE);
        if (data != null) {
            EventLogger.create("history_rcm_show")
                    .put("total_num", "" + data.size())
                    .put("referer", getReferer())
                    .send();
        }
    }
}
