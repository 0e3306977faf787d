/*
 * Supplies the pager's pages: page 0 shows recently used emojis and each later page shows one
 * group from the array, shifted by one. Group pages report clicks through an inner listener that
 * adds the emoji to the recent store and then forwards it to the outer listener. The recent page
 * is kept in a field so refreshRecent can reload it, and that field is cleared when the pager
 * destroys page 0.
 */
package com.ixnobex.feature.emoji.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixnobex.feature.emoji.model.Emoji;
import com.ixnobex.feature.emoji.model.EmojiGroup;
import com.ixnobex.feature.emoji.recent.RecentEmojiStore;

public class EmojiPagerAdapter extends FragmentStatePagerAdapter {

    private RecentEmojiStore recentStore;
    private EmojiGroup[] groups;
    public EmojiClickListener listener;

    // Records clicks from the group pages as recent before passing them on
    private EmojiClickListener emojiListener = new EmojiClickListener() {
        @Override
        public void onEmojiClick(Emoji emoji) {
            if (recentStore != null) {
                recentStore.add(emoji);
            }
            if (listener != null) {
                listener.onEmojiClick(emoji);
            }
        }
    };

    private RecentEmojiFragment recentFragment;

    public EmojiPagerAdapter(FragmentManager fm, RecentEmojiStore store, EmojiGroup[] groups, EmojiClickListener listener) {
        super(fm);
        this.recentStore = store;
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            if (recentFragment == null) {
                recentFragment = new RecentEmojiFragment();
                recentFragment.recentStore = recentStore;
                // The recent page gets the outer listener directly, so picking an emoji from it
                // does not add it to the store again.
                recentFragment.listener = listener;
            }
            fragment = recentFragment;
        } else {
            EmojiFragment emojiFragment = new EmojiFragment();
            emojiFragment.emojiGroup = groups[position - 1];
            // Group pages get the recording listener rather than the outer one, which is how picks
            // become recent.
            emojiFragment.listener = emojiListener;
            fragment = emojiFragment;
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position == 0) {
            recentFragment = null;
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // One extra page for recents; with 3 groups the count is 4 and position 3 maps to
        // groups[2].
        return groups.length + 1;
    }

    public void refreshRecent() {
        if (recentFragment != null) {
            recentFragment.refresh();
        }
    }

    public void clearRecent() {
        if (recentStore != null) {
            recentStore.clear();
        }
    }
}
