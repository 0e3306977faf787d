/*
 * Shows a flat emoji array as a vertical list of rows, each row one page of eight slots built by
 * paginate. All children of a row share one click listener, which reads the emoji stored in the
 * clicked child's tag and passes it to listener. The listener is read at click time, so it can be
 * set after construction. setEmojis rebuilds the pages and redraws the list.
 */
package com.ixnobex.feature.emoji.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.emoji.R;
import com.ixnobex.feature.emoji.model.Emoji;

class EmojiPageAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Emoji[][] pages;
    /**
     * Read on every click, so assigning it later still takes effect; null means clicks are
     * dropped.
     */
    EmojiSelectListener listener;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A child that has never been bound to an emoji has no tag, so its click does nothing.
            if (v.getTag() == null) {
                return;
            }
            Emoji emoji = (Emoji) v.getTag();
            EmojiSelectListener selectListener = listener;
            if (selectListener == null) {
                return;
            }
            selectListener.onEmojiSelected(emoji);
        }
    };

    public EmojiPageAdapter(Context context, Emoji[] emojis) {
        inflater = LayoutInflater.from(context);
        paginate(emojis, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.comment_layout_emoji_tab, parent, false);
        // Each child gets the same listener. Binding casts child i to TextView for slot i, so the
        // layout needs one TextView per slot.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            child.setOnClickListener(itemClickListener);
        }
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Emoji[] data = pages[position];
        LinearLayout viewGroup = (LinearLayout) holder.itemView;
        // Rows are recycled, so a slot hidden for a null emoji must be made visible again when it
        // later holds one.
        for (int i = 0; i < data.length; i++) {
            Emoji emoji = data[i];
            TextView itemView = (TextView) viewGroup.getChildAt(i);
            if (emoji == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                itemView.setText(emoji.getText());
                itemView.setTag(emoji);
            }
        }
    }

    @Override
    public int getItemCount() {
        return pages.length;
    }

    public void setEmojis(Emoji[] emojis) {
        paginate(emojis, true);
    }

    // Groups the emojis into rows of eight; unused slots of the last row stay null.
    private void paginate(Emoji[] emojis, boolean refresh) {
        if (emojis == null) {
            this.pages = null;
            return;
        }
        // Example: 20 emojis give ceil(20 / 8.0) = 3 pages, and emojis 16 to 19 land in page 2,
        // slots 0 to 3. Zero emojis give zero pages.
        int pageNum = (int) Math.ceil(emojis.length * 1.0 / 8);
        pages = new Emoji[pageNum][];
        int index = -1;
        for (int i = 0; i < emojis.length; i++) {
            int group = i % 8;
            if (group == 0) {
                index++;
                pages[index] = new Emoji[8];
            }
            pages[index][group] = emojis[i];
        }
        notifyDataSetChanged();
    }
}
