/*
 * Adapts a list of State groups, each with its city names as children, to the generic
 * ExpandableAdapter, and highlights the current search keyword in city rows. The fragment swaps
 * the list and keyword in through setStates and setKeyword; refreshItems copies the list into the
 * base class's items and redraws. Group holders flip their arrow themselves when expansion changes
 * and ask the adapter to rebind that row.
 */
package com.lanreza.starhalo.ui.me.city;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.me.city.entity.State;
import com.lanreza.starhalo.ui.widget.adapter.ExpandableAdapter;
import com.lanreza.starhalo.utils.WordUtil;

import java.util.List;

/**
 * Type arguments are the group holder, the child holder, the group data (State) and the child data
 * (a city name String).
 */
public class StateCityAdapter extends ExpandableAdapter<StateCityAdapter.StateGroupHolder, StateCityAdapter.CityItemHolder, State, String> {
    private List<State> states;
    // 搜索关键字
    String keyword = "";

    public StateCityAdapter(List<State> stateList) {
        this.states = stateList;
    }

    /**
     * Only replaces the reference; rows are not redrawn until a refresh, though getGroupCount and
     * getGroup read the new list at once.
     */
    public void setStates(List<State> states) {
        this.states = states;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups; getGroup has no such check, so it must only get
        // positions below this count.
        return states == null ? 0 : states.size();
    }

    @Override
    public State getGroup(int position) {
        return states.get(position);
    }

    @Override
    public StateGroupHolder createGroupHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_state, parent, false);
        return new StateGroupHolder(itemView);
    }

    @Override
    public void bindGroupHolder(StateGroupHolder holder, State group, boolean expand) {
        holder.nameView.setText(group.getState_name());
        // The arrow appears only for expandable states and shows ic_arrow_folding when expanded;
        // INVISIBLE keeps its space in the layout so names stay aligned.
        if (group.isExpandable()) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.setImageResource(expand ? R.drawable.ic_arrow_folding : R.drawable.ic_arrow_expanding);
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public CityItemHolder createChildHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new CityItemHolder(itemView);
    }

    @Override
    public void bindChildHolder(CityItemHolder holder, State parent, String child) {
        // The highlight is rebuilt on every bind with the current keyword, so rows pick up a new
        // keyword once the adapter refreshes.
        SpannableString spannableString = WordUtil.highlightKeyword(holder.nameView.getContext(), R.color.red, child, keyword);
        holder.nameView.setText(spannableString);
    }

    /**
     * Appends every state in the current list to items and then redraws everything, so call
     * setStates first. refreshAll clears the rows before calling it.
     */
    protected void refreshItems() {
        // Each State is added as one entry in the base class's items list, in list order.
        for (State state : states) {
            items.add(state);
        }
        notifyDataSetChanged();
    }

    /**
     * onExpandChanged sets the new arrow immediately and then notifies a change at this row, so
     * bindGroupHolder redraws it with the new expand flag.
     */
    static class StateGroupHolder extends GroupHolder {
        ImageView indicator;
        TextView nameView;

        StateGroupHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.group_item_indicator);
            nameView = itemView.findViewById(R.id.group_item_name);
        }

        @Override
        protected void onExpandChanged(RecyclerView.Adapter adapter, boolean isExpand) {
            indicator.setImageResource(isExpand ? R.drawable.ic_arrow_folding : R.drawable.ic_arrow_expanding);
            adapter.notifyItemChanged(getAdapterPosition());
        }
    }

    static class CityItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        CityItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.child_item_name);
        }
    }
}
