/*
 * Drives the emoji picker through its pager adapter and an EmojiPanelContext store. Category pages
 * are shown one at a time in the activity and their cells are tapped, and each pick should reach
 * both the callback and the store's recent list. The recent order is then checked three ways: in
 * the store, after release and reload through a new store on the same activity, and as drawn on
 * the recent page. A second test fills the store past its cap.
 */
package com.ixnobex.feature.emoji.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.emoji.model.Emoji;
import com.ixnobex.feature.emoji.model.EmojiCategory;
import com.ixnobex.feature.emoji.model.FoodDrinkCategory;
import com.ixnobex.feature.emoji.model.SmileysPeopleCategory;
import com.ixnobex.feature.emoji.panel.EmojiPanelContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiPickerTest {

    /** An emoji tapped on a category page is handed on, becomes recent and is kept. */
    @Test
    public void pickedEmojiBecomesRecentAndIsKept() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        EmojiPanelContext store = new EmojiPanelContext(activity);
        List<Emoji> picked = new ArrayList<>();
        EmojiCategory[] categories = {new SmileysPeopleCategory(), new FoodDrinkCategory()};
        // The adapter is given both the store and the callback. picked::add records what the
        // callback receives.
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(activity.getSupportFragmentManager(), store,
                categories, picked::add);
        // Two categories plus the recent page give 3 pages. The recent page is at position 0,
        // smileys at 1 and food drink at 2.
        assertEquals(3, adapter.getCount());

        // The taps are cell 1 of food drink, then cell 2 of smileys, then the same food emoji
        // again: three picks of two distinct emoji.
        tapCell(activity, adapter.getItem(2), 0, 1);
        tapCell(activity, adapter.getItem(1), 0, 2);
        tapCell(activity, adapter.getItem(2), 0, 1);

        // Tapped cells map to array positions: in row 0, cell 1 is emojis[1] and cell 2 is
        // emojis[2].
        Emoji food = categories[1].getEmojis()[1];
        Emoji smiley = categories[0].getEmojis()[2];
        assertEquals(3, picked.size());
        // picked again, the food emoji moves back to the front, once
        assertEquals(new ArrayList<>(List.of(food, smiley)), new ArrayList<>(store.getRecent()));

        // After release, a new EmojiPanelContext on the same activity must read back the same
        // order, so the list outlives the store instance.
        store.release();
        assertEquals(new ArrayList<>(List.of(food, smiley)),
                new ArrayList<>(new EmojiPanelContext(activity).getRecent()));

        // the recent page lists them and shows no empty view
        Fragment recent = adapter.getItem(0);
        RecyclerView list = show(activity, recent);
        assertEquals(View.GONE, recent.getView().findViewById(com.ixnobex.feature.emoji.R.id.emptyLayout).getVisibility());
        // Each row is a ViewGroup of cells, and cell 0 of row 0 should hold the most recent pick.
        TextView first = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals(food.getText(), first.getText().toString());
    }

    @Test
    public void recentKeepsAtMostOnePanelOfEmoji() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        EmojiPanelContext store = new EmojiPanelContext(activity);
        Emoji[] all = new SmileysPeopleCategory().getEmojis();
        for (Emoji emoji : all) {
            store.add(emoji);
        }
        // The category needs more than 32 emoji for the cap to be reached.
        assertTrue(all.length > 32);
        // Adding every smiley leaves exactly 32, with the last one added at the front.
        assertEquals(32, store.getRecent().size());
        assertEquals(all[all.length - 1], store.getRecent().iterator().next());
    }

    /**
     * Shows the page, then clicks one cell. row is the child index in the laid-out list and cell
     * is the index within that row.
     */
    private static void tapCell(FragmentActivity activity, Fragment page, int row, int cell) {
        RecyclerView list = show(activity, page);
        ((ViewGroup) list.getChildAt(row)).getChildAt(cell).performClick();
    }

    private static RecyclerView show(FragmentActivity activity, Fragment page) {
        // commitNow creates the page view synchronously, so getView can be used on the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        View root = page.getView();
        // A page's root view is either the list itself or a layout that holds it under
        // recyclerView.
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root
                : root.findViewById(com.ixnobex.feature.emoji.R.id.recyclerView);
        // Laying out at 1080 by 1920 makes the list attach its rows, which the callers then index
        // into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list;
    }
}
