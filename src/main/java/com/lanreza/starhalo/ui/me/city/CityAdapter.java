/*
 * Shows an expandable list where each State is a group row and its city names are the child rows.
 * The city text in each child row is built with the current search text. The fragment swaps the
 * list with setStates and sets the query with setSearchText, then redraws through populateItems or
 * the base class. The bind methods cast the base types back to CityGroupViewHolder,
 * CityChildViewHolder, State and String, so only those types may reach them.
 */
package com.lanreza.starhalo.ui.me.city;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.me.city.entity.State;
import com.lanreza.starhalo.ui.widget.expanableRecyclerView.BaseExpandableRecyclerViewAdapter;
import com.lanreza.starhalo.utils.WordUtil;

import java.util.List;

public class CityAdapter extends BaseExpandableRecyclerViewAdapter {

    /**
     * Starts as the empty string, so child rows are built with an empty query until setSearchText
     * is called.
     */
    String searchText = "";

    public CityAdapter(List<State> states) {
        this.states = states;
    }

    private List<State> states;

    public void setStates(List<State> states) {
        this.states = states;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, but getState and populateItems do not guard against null.
        return states == null ? 0 : states.size();
    }

    @Override
    public GroupItem getChild(int groupPosition) {
        // Returns the State at that group position, the same object getState gives, not a city.
        return getState(groupPosition);
    }

    public State getState(int groupPosition) {
        return states.get(groupPosition);
    }

    @Override
    public BaseGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int grouppPosition) {
        return newGroupViewHolder(parent, grouppPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int type) {
        return newChildViewHolder(parent, type);
    }

    public CityGroupViewHolder newGroupViewHolder(ViewGroup parent, int grouppPosition) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_state, parent, false);
        return new CityGroupViewHolder(view);
    }

    public void updateGroupView(CityGroupViewHolder holder, State state, boolean groupExpanded) {
        holder.nameView.setText(state.getState_name());
        // INVISIBLE keeps the arrow's space in the layout, so names stay aligned whether or not a
        // group can expand.
        if (state.isExpandable()) {
            holder.indicator.setVisibility(View.VISIBLE);
            // The folding arrow shows on an expanded group and the expanding arrow on a collapsed
            // one; applyExpandState uses the same mapping.
            holder.indicator.setImageResource( groupExpanded ? R.drawable.ic_arrow_folding : R.drawable.ic_arrow_expanding);
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
        }
    }

    public CityChildViewHolder newChildViewHolder(ViewGroup parent, int type) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new CityChildViewHolder(view);
    }

    public void updateChildView(CityChildViewHolder holder, State state, String cityName) {
        // Passes the red colour and the adapter-wide searchText to WordUtil.getHighlightText, so
        // every child row uses the query that was set most recently.
        SpannableString ss = WordUtil.getHighlightText(holder.nameView.getContext(), R.color.red, cityName, searchText);
        holder.nameView.setText(ss);
    }

    @Override
    public void bindGroupViewHolder(BaseGroupViewHolder holder, GroupItem state, boolean groupExpanded) {
        // The casts hold because group holders come from newGroupViewHolder and group items come
        // from the State list.
        updateGroupView((CityGroupViewHolder) holder, (State) state, groupExpanded);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, GroupItem parent, Object item) {
        // The child item must be a String city name; any other object type fails the cast.
        updateChildView((CityChildViewHolder) holder, (State) parent, (String) item);
    }

    static class CityGroupViewHolder extends BaseGroupViewHolder {
        ImageView indicator;
        TextView nameView;

        CityGroupViewHolder(View view) {
            super(view);
            indicator = (ImageView)view.findViewById(R.id.group_item_indicator);
            nameView = (TextView) view.findViewById(R.id.group_item_name);
        }

        @Override
        protected void applyExpandState(RecyclerView.Adapter adapter, boolean isExpand) {
            // The arrow changes right away, then notifyItemChanged asks RecyclerView to rebind
            // this row through bindGroupViewHolder.
            indicator.setImageResource( isExpand ? R.drawable.ic_arrow_folding : R.drawable.ic_arrow_expanding);
            adapter.notifyItemChanged(getAdapterPosition());
        }

    }

    static class CityChildViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        CityChildViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.child_item_name);
        }
    }

    // Adds every current state as a group item and refreshes the list.
    protected void populateItems() {
        // Reads the states field, so setStates must be called first; a null list throws here.
        for (State state : states) {
            groupItems.add(state);
        }
        notifyDataSetChanged();
    }

}
