/*
 * Builds a TopicSidePanel in a visible FragmentActivity, with a listener that records picked
 * positions, and shows two categories. It then clicks the second row and checks both the position
 * handed on and that the panel's container is hidden.
 */
package com.lanreza.starhalo.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TopicCateEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Topics tab's category panel lists the categories and hands on the one picked, then hides. */
@RunWith(RobolectricTestRunner.class)
public class TopicSidePanelTest {

    @Test
    public void panelListsCategoriesAndPicksOne() {
        // visible() attaches the activity's window, so the panel's rows are laid out and appear as
        // the list's children.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        List<Integer> picked = new ArrayList<>();
        TopicSidePanel panel = new TopicSidePanel(activity, (item, position) -> picked.add(position));
        TopicCateEntity joined = new TopicCateEntity();
        joined.setCategory("joined");
        TopicCateEntity special = new TopicCateEntity();
        special.setCategory("special");

        panel.show(Arrays.asList(joined, special));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        // The second child is the special row, so clicking it should hand on position 1.
        TextView row = (TextView) list.getChildAt(1);
        assertEquals("special", row.getText().toString());

        row.performClick();
        // idleFor moves the paused clock a second ahead, so any delayed hiding runs before the
        // visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(Arrays.asList(1), picked);
        // The hidden view is the list's grandparent, the container above the RecyclerView.
        assertEquals(View.GONE, ((View) list.getParent().getParent()).getVisibility());
    }
}
