/*
 * Shows the saved tag history as a vertical list and reloads it from TagHistoryStore each time the
 * page becomes visible. Deleting one entry or clearing all entries updates the store, logs an
 * event, changes the local list, and refreshes both the adapter and the clear button. Tapping an
 * entry passes it to the host activity and then calls afterNavigate. The tags field is shared by
 * the fragment and the adapter callbacks, and it stays null until loadHistory first runs.
 */
package com.lanreza.starhalo.ui.tag;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.R;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.entity.TagAssociationEntity;

import java.util.List;

public class TagHistoryFragment extends PageTrackFragment implements View.OnClickListener {

    private RecyclerView mHistoryList;
    /**
     * The same list object is handed to the adapter, so changes made here are shown after setTags
     * is called.
     */
    List<TagAssociationEntity> tags;

    private LinearLayout clearHistoryView;
    private TagHistoryAdapter historyAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        mHistoryList = (RecyclerView)view.findViewById(R.id.recyclerView);
        clearHistoryView =(LinearLayout) view.findViewById(R.id.clear_history);
        clearHistoryView.setOnClickListener(this);
        // The clear button starts hidden and is shown by updateClearVisibility only once a
        // non-empty history has been loaded.
        clearHistoryView.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHistoryList.setLayoutManager(layoutManager);

        // At this point tags is usually still null; onSupportVisible later passes the real list
        // through setTags.
        historyAdapter = new TagHistoryAdapter(getContext(), tags, new TagHistoryAdapter.OnItemActionListener() {
            @Override
            public void onDeleteClick(int position) {
                // The bound check stops a stale position from reading past the end of the list.
                if (position < tags.size()) {
                    // The tag is read for the store and the log event before the remove on the
                    // next lines shifts the indices.
                    TagHistoryStore.removeTag(tags.get(position).getTag());
                    EventLogger.event("search_history_delete").put("item_name", tags.get(position).getTag()).put("referer", getReferer()).put("action_type", "single").send();
                    tags.remove(position);
                    updateClearVisibility();
                    historyAdapter.setTags(tags);
                }
            }

            @Override
            public void onItemClick(int position) {
                openTag(tags.get(position));
                afterNavigate();
            }
        });
        mHistoryList.setAdapter(historyAdapter);
    }

    @Override
    public void onInit(@Nullable Bundle bundle) {
        super.onInit(bundle);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        loadHistory();
    }


    private void loadHistory() {
        // The local list is replaced on every visibility change, so any edit made through the
        // store elsewhere shows up here.
        tags = TagHistoryStore.getAll();
        historyAdapter.setTags(tags);
        updateClearVisibility();
    }

    private void updateClearVisibility() {
        if (tags == null || tags.size() == 0) {
            clearHistoryView.setVisibility(View.GONE);
        } else {
            clearHistoryView.setVisibility(View.VISIBLE);
        }
    }
    private void openTag(TagAssociationEntity model) {
        // The cast needs the host activity to implement TagNavigator; otherwise it throws
        // ClassCastException.
        if(getActivity() != null) {
            ((TagNavigator) getActivity()).openTag(model, "page", "history", getReferer());
        }

    }
    @Override
    public String getPageName() {
        return "ser";
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_history) {
            TagHistoryStore.clearAll();
            EventLogger.event("search_history_delete").put("referer", getReferer()).put("action_type", "all").send();
            // This clears the list that the store returned, so the adapter receives an empty list
            // rather than null.
            tags.clear();
            historyAdapter.setTags(tags);
            updateClearVisibility();
        }
    }

    @Override
    protected boolean isAutoTracked() {
        return false;
    }
}
