/*
 * Shows the emojis held in a recent-emoji store as a list, or an empty-state layout when the store
 * is missing or holds none. The pager sets the store and listener fields before the view is
 * created. The adapter is made only when a store is present, and refresh later reloads its
 * contents and switches between the list and the empty layout.
 */
package com.ixnobex.feature.emoji.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.emoji.R;
import com.ixnobex.feature.emoji.model.Emoji;
import com.ixnobex.feature.emoji.recent.RecentEmojiStore;

import java.util.Collection;

public class RecentEmojiFragment extends Fragment {

    EmojiClickListener listener;
    public RecentEmojiStore recentStore;
    private View emptyView;
    private RecyclerView recyclerView;
    private EmojiAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        final Context context = parent.getContext();
        if (context == null) {
            return null;
        }

        View root = inflater.inflate(R.layout.comment_fragment_recent_emoji, parent, false);
        emptyView = root.findViewById(R.id.emptyLayout);
        recyclerView = root.findViewById(R.id.recyclerView);

        if (recentStore != null) {
            adapter = new EmojiAdapter(context, getRecentEmojis());
            adapter.listener = listener;
            recyclerView.setAdapter(adapter);
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, so the empty layout and the list have both been looked up
        // by now.
        updateEmptyState();
        super.onViewCreated(view, savedInstanceState);
    }

    private void updateEmptyState() {
        if (recentStore == null || recentStore.getEmojis().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private Emoji[] getRecentEmojis() {
        Collection<Emoji> recentSet = recentStore.getEmojis();
        // Copies the store's collection into an array in its iteration order; this needs a
        // non-null store.
        return recentSet.toArray(new Emoji[recentSet.size()]);
    }

    public void refresh() {
        // Does nothing before the view exists or without a store, since the adapter is only built
        // in onCreateView.
        if (adapter != null && recentStore != null) {
            updateEmptyState();
            adapter.setEmojis(getRecentEmojis());
        }
    }

}
