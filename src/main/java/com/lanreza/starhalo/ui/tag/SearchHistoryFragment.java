/*
 * Shows the user's recent search keywords and a block of recommended tags. History is read from
 * SearchHistoryHelper each time the page becomes visible and is first shown collapsed to two
 * entries. The single tvClear button expands the list while entries are hidden, and clears all
 * history once everything is shown. Tapping an entry hands the keyword to the host activity
 * through OnTagNavigateListener. Recommended tags are requested once on lazy init and arrive
 * through setData; each tag opens its topic home and reports the click.
 */
package com.lanreza.starhalo.ui.tag;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TagInfoEntity;
import com.lanreza.starhalo.ui.base.ContentView;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryFragment extends PageTrackFragment implements View.OnClickListener,
        ContentView<List<TagInfoEntity>> {
    private RecyclerView recyclerView;
    /**
     * Full history. It is still null when the adapter is first built in initViews, which the
     * adapter treats as an empty list, and it is filled by loadHistory.
     */
    List<String> historyList;
    private SearchHistoryAdapter historyAdapter;

    private TextView clearView;
    private TextView recommendView;
    private FlexboxLayout hotTagLayout;
    /**
     * One bound method reference is shared by every recommended-tag view.
     */
    View.OnClickListener hotTagClickListener = this::onHotTagClick;

    public static SearchHistoryFragment newInstance(String referer) {
        Bundle args = new Bundle();
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        setPrePageReferer(args, referer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rcvHistory);
        recommendView = view.findViewById(R.id.tvRecommend);
        clearView = view.findViewById(R.id.tvClear);
        clearView.setOnClickListener(this);
        // Stays hidden until refreshHistory finds at least one entry.
        clearView.setVisibility(View.GONE);
        hotTagLayout = view.findViewById(R.id.flexbox_hot);


        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        historyAdapter = new SearchHistoryAdapter(getContext(), historyList,
                new SearchHistoryAdapter.OnHistoryItemListener() {
                    @Override
                    public void onItemDelete(int position) {
                        // The adapter shows either all of historyList or a copy of its first two
                        // entries, so an adapter position is also a valid historyList index; the
                        // range check rejects -1 and stale positions.
                        if (position >= 0 && position < historyList.size()) {
                            SearchHistoryHelper.removeHistory(historyList.get(position));
                            // The item name is read for the report before the entry is removed
                            // from the list, since removal shifts later entries down.
                            StatisticsReporter.getHost("search_history_delete").
                                    param("item_name", historyList.get(position)).
                                    param("referer", getReferer()).
                                    param("action_type", "single").send();
                            historyList.remove(position);
                            // Passing the current expanded state keeps an expanded list expanded,
                            // e.g. deleting one of three entries while collapsed leaves two, both
                            // shown, and the button switches to the clear label.
                            refreshHistory(expanded);
                        }

                    }

                    @Override
                    public void onItemClick(int position) {
                        // -1 arrives when the row was not bound at click time.
                        if (position < 0) {
                            return;
                        }
                        onHistoryClick(historyList.get(position));
                        hideSoftInput();
                    }
                });
        recyclerView.setAdapter(historyAdapter);
    }

    private void onHotTagClick(View v) {
        // The tag object was set in createTagView; setData passes only TagInfoEntity values there,
        // which makes this cast hold.
        TagInfoEntity tag = (TagInfoEntity) v.getTag();
        TopicHomeFragment.openTopicHome(getActivity(), tag, getReferer());
        new FeedReporter().reportTagClickForEntity(null, tag, new StatKeyProvider() {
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
        }, "historyRcm");
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The loader is given this fragment as the ContentView that receives the tags through
        // setData.
        new TagListLoader().loadTags(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloading on each visibility picks up history changed elsewhere, and always returns to
        // the collapsed state.
        loadHistory();
    }

    private void loadHistory() {
        historyList = SearchHistoryHelper.getHistory();
        refreshHistory(false);
    }

    private boolean expanded = false;

    // Shows the first two entries until expanded; the button then toggles between "all" and "clear"
    private void refreshHistory(boolean showAll) {
        expanded = showAll;
        List<String> list = historyList;
        if (list != null && list.size() > 2 && !showAll) {
            // A copied sublist is handed over so the adapter does not hold a view backed by
            // historyList. With five entries and showAll false, two rows are shown, and the count
            // check below gives the "all history" label.
            historyAdapter.setItems(new ArrayList<>(historyList.subList(0, 2)));
        } else {
            historyAdapter.setItems(historyList);
        }

        if (list == null || list.size() == 0) {
            clearView.setVisibility(View.GONE);
        } else {
            // The label follows from what is on screen: more entries than shown rows means expand,
            // otherwise clear.
            if (historyList.size() > historyAdapter.getItemCount()) {
                clearView.setText(R.string.all_history);
                clearView.setCompoundDrawables(null, null, null, null);
            } else {
                clearView.setText(R.string.Clear_history);
                Drawable drawable = getResources().getDrawable(R.drawable.icon_search_delete_02);
                // setCompoundDrawables draws nothing for a drawable without bounds, so its
                // intrinsic size is set first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                clearView.setCompoundDrawables(drawable, null, null, null);
            }
            clearView.setVisibility(View.VISIBLE);
        }
    }

    private void onHistoryClick(String keyword) {
        if (getActivity() != null) {
            ((OnTagNavigateListener) getActivity()).onTagNavigate(keyword, "page",
                    "history", getReferer());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClear:
                List<String> list = historyList;
                // While the list is collapsed, the first press only expands it; a later press
                // falls through to clearing.
                if (list != null && list.size() > historyAdapter.getItemCount()) {
                    historyAdapter.setItems(historyList);
                    refreshHistory(true);
                    return;
                }

                // Stored history is cleared and reported first; then the shared list is emptied in
                // place and the view is redrawn.
                SearchHistoryHelper.clearHistory();
                StatisticsReporter.getHost("search_history_delete").
                        param("referer", getReferer()).
                        param("action_type", "all").send();
                historyList.clear();
                historyAdapter.setItems(historyList);
                refreshHistory(false);
                break;
        }
    }

    @Override
    public void setData(List<TagInfoEntity> entities) {
        // Only a non-empty list replaces the tag views and reveals the section; null or empty
        // leaves earlier views and visibility unchanged.
        if (entities != null && entities.size() > 0) {
            hotTagLayout.setVisibility(View.VISIBLE);
            hotTagLayout.removeAllViews();
            for (TagInfoEntity tag : entities) {
                View tagView = createTagView(tag);
                hotTagLayout.addView(tagView);
            }
            recommendView.setVisibility(View.VISIBLE);
        }
        // The show event is sent for any non-null list, with a total of 0 for an empty one.
        if (entities != null) {
            EventLogger.event("history_rcm_show")
                    .param("total_num", "" + entities.size())
                    .param("referer", getReferer())
                    .send();
        }
    }

    private View createTagView(TagChildEntity data) {
        View view = AppUtils.createTagView(getActivity(), false, data.getTag());
        // A hot tag gets an 18dp red icon to the left of its text; the cast relies on
        // AppUtils.createTagView returning a TextView.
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
    public void showError(String error) {

    }

    @Override
    public String getReferrerSuffix() {
        return "ser";
    }
}
