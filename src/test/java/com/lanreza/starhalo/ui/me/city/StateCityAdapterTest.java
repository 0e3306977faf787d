/*
 * Checks that StateCityAdapter expands a state into its cities and reports what was tapped. Rows
 * are created and bound by hand through bind(), and taps are sent with performClick. The listener
 * records its arguments in a shared two-slot array. The row count after each tap shows whether the
 * list opened or closed. The run uses a plain Application, so the app's own Application class is
 * not created.
 */
package com.lanreza.starhalo.ui.me.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.me.city.entity.State;
import com.lanreza.starhalo.ui.widget.adapter.ExpandableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Edit profile, city: the state list opens to its cities and a tapped city is the one picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateCityAdapterTest {

    /**
     * Builds a state holding a mutable copy of its cities; with no cities given, the list is
     * empty.
     */
    private static State state(String name, String... cities) {
        State s = new State();
        s.setState_name(name);
        s.setCities(new ArrayList<>(Arrays.asList(cities)));
        return s;
    }

    @Test
    public void expandStateAndPickCity() {
        Application app = RuntimeEnvironment.getApplication();
        // The views are inflated with the application context, so it needs the app theme.
        app.setTheme(R.style.AppTheme_NoActionBar);
        List<State> states = Arrays.asList(state("Goa", "Panaji", "Margao"), state("Empty"));
        StateCityAdapter adapter = new StateCityAdapter(states);
        // Slot 0 holds the tapped item or the parent state, and slot 1 holds the picked city, if
        // any.
        Object[] picked = new Object[2];
        adapter.setItemListener(new ExpandableAdapter.ItemListener() {
            @Override public void onItemClick(ExpandableAdapter.ChildItem entity) {
                picked[0] = entity;
            }
            @Override public void onItemSelected(ExpandableAdapter.ChildItem parent, Object child) {
                picked[0] = parent;
                picked[1] = child;
            }
            // Returning false does not stop the expansion; the count still grows after the tap
            // below.
            @Override public boolean onItemToggle(ExpandableAdapter.ChildItem parent, boolean expand) {
                return false;
            }
            @Override public boolean onItemLongClick(ExpandableAdapter.ChildItem item) {
                return false;
            }
        });
        // The adapter is attached to a list, but the holders below are still created and bound
        // outside its layout pass.
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        FrameLayout parent = new FrameLayout(app);

        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder goa = bind(adapter, parent, 0);
        assertEquals("Goa", ((TextView) goa.itemView.findViewById(R.id.group_item_name)).getText().toString());

        goa.itemView.performClick();
        // Goa opens with its two cities, so 2 + 2 = 4 rows: Goa 0, Panaji 1, Margao 2, Empty 3.
        assertEquals(4, adapter.getItemCount());
        RecyclerView.ViewHolder margao = bind(adapter, parent, 2);
        assertEquals("Margao", ((TextView) margao.itemView.findViewById(R.id.child_item_name)).getText().toString());
        margao.itemView.performClick();
        // A city tap reports its state as the parent and the city's name as the child.
        assertEquals(states.get(0), picked[0]);
        assertEquals("Margao", picked[1]);

        // a state without cities doesn't open: it is reported as a plain tap
        bind(adapter, parent, 3).itemView.performClick();
        // The row count stays at 4, so the "Empty" state did not open.
        assertEquals(states.get(1), picked[0]);
        assertEquals(4, adapter.getItemCount());

        // The earlier Goa holder still points at position 0, so a second tap closes the state
        // again, back to 2 rows.
        goa.itemView.performClick();
        assertEquals(2, adapter.getItemCount());
        // Cleared so the next check sees only what the tap on the closed list's row 1 ("Empty")
        // sets. That tap fills slot 0 alone.
        picked[1] = null;
        bind(adapter, parent, 1).itemView.performClick();
        assertNull(picked[1]);
    }

    /**
     * Creates a holder of the row's view type and binds it directly at the given position.
     */
    private static RecyclerView.ViewHolder bind(StateCityAdapter adapter, FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
