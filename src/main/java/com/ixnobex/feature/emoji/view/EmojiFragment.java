/*
 * Builds a vertical list of one emoji group's emojis for a single pager page. Whoever creates the
 * fragment sets the group and click listener fields before the view is made. The listener is
 * passed to the list adapter, so taps on emojis go out through it.
 */
package com.ixnobex.feature.emoji.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.emoji.model.EmojiGroup;

public class EmojiFragment extends Fragment {

    EmojiGroup emojiGroup;
    EmojiClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        final Context context = parent.getContext();
        // Without a group there is nothing to list, so no view is returned.
        if (context == null || emojiGroup == null) {
            return null;
        }

        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        EmojiAdapter adapter = new EmojiAdapter(context, emojiGroup.getEmojis());
        adapter.listener = this.listener;
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

}
