/*
 * Supplies the pages of an emoji pager: position 0 is the recent-emoji page, and positions 1
 * onward map to categories[position - 1]. Category pages report picks through recordingListener,
 * which adds the emoji to the recent store and then calls listener. The recent page gets listener
 * directly, so picks made there are not added again. refreshRecent redraws the recent page only
 * while its fragment is held.
 */
package com.ixnobex.feature.emoji.picker;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixnobex.feature.emoji.data.EmojiStore;
import com.ixnobex.feature.emoji.model.Emoji;
import com.ixnobex.feature.emoji.model.EmojiCategory;

public class EmojiPagerAdapter extends FragmentStatePagerAdapter {

    private EmojiStore recentSource;
    private EmojiCategory[] categories;
    private RecentEmojiFragment recentFragment;
    public EmojiSelectListener listener;

    // Stores the chosen emoji as recent before passing it on.
    private EmojiSelectListener recordingListener = new EmojiSelectListener() {

        @Override
        public void onEmojiSelected(Emoji emoji) {
            if (recentSource != null) {
                recentSource.add(emoji);
            }
            if (listener != null) {
                listener.onEmojiSelected(emoji);
            }
        }
    };

    public EmojiPagerAdapter(FragmentManager fm, EmojiStore recentSource, EmojiCategory[] categories, EmojiSelectListener listener) {
        super(fm);
        this.recentSource = recentSource;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // The recent fragment is cached so that refreshRecent can reach it. destroyItem drops
            // it, so a new one is built the next time position 0 is requested.
            if (recentFragment == null) {
                recentFragment = new RecentEmojiFragment();
                recentFragment.recentSource = recentSource;
                recentFragment.listener = listener;
            }
            return recentFragment;
        }

        EmojiPageFragment fragment = new EmojiPageFragment();
        fragment.category = categories[position - 1];
        fragment.listener = recordingListener;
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
        // One extra page for recent emojis, placed ahead of the categories.
        return categories.length + 1;
    }

    public void refreshRecent() {
        if (recentFragment != null) {
            recentFragment.refresh();
        }
    }

    public void release() {
        if (recentSource != null) {
            recentSource.release();
        }
    }

}
