/*
 * Shows one emoji category as a vertical list of eight-slot rows through EmojiPageAdapter, and
 * forwards each pick to listener. category and listener must be assigned before the view is
 * created. Without a category, no view is returned.
 */
package com.ixnobex.feature.emoji.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.emoji.model.EmojiCategory;

public class EmojiPageFragment extends Fragment {

    EmojiCategory category;
    EmojiSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();
        if (context == null || category == null) {
            return null;
        }
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        EmojiPageAdapter adapter = new EmojiPageAdapter(context, category.getEmojis());
        // Copied once here, so changing the fragment's listener later does not reach this adapter.
        adapter.listener = listener;
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

}
