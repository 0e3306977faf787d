/*
 * Shows the emojis from an EmojiStore in the same eight-slot row layout, or an empty view when the
 * store is missing or holds none. The adapter is built only if recentSource is set when the view
 * is created. refresh re-reads the store and rebinds the rows, and it does nothing without an
 * adapter.
 */
package com.ixnobex.feature.emoji.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.emoji.R;
import com.ixnobex.feature.emoji.data.EmojiStore;
import com.ixnobex.feature.emoji.model.Emoji;

import java.util.Collection;

public class RecentEmojiFragment extends Fragment {

    public EmojiStore recentSource;
    EmojiSelectListener listener;
    private RecyclerView recyclerView;
    private EmojiPageAdapter adapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();
        if (context == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.comment_fragment_recent_emoji, container, false);
        emptyView = rootView.findViewById(R.id.emptyLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        if (recentSource != null) {
            adapter = new EmojiPageAdapter(context, loadRecentEmojis());
            adapter.listener = listener;
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has found emptyView and recyclerView, which updateEmptyState
        // needs.
        updateEmptyState();
        super.onViewCreated(view, savedInstanceState);
    }

    private void updateEmptyState() {
        if (recentSource == null || recentSource.getRecent().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private Emoji[] loadRecentEmojis() {
        Collection<Emoji> recent = recentSource.getRecent();
        // Copies the store's collection into an array in the collection's iteration order.
        return recent.toArray(new Emoji[recent.size()]);
    }

    public void refresh() {
        if (adapter != null && recentSource != null) {
            // The empty state is re-checked on every refresh, so the list appears once the first
            // emoji is stored.
            updateEmptyState();
            adapter.setEmojis(loadRecentEmojis());
        }
    }

}
