/*
 * Flattens two levels into one RecyclerView list. items starts with the groups only. Expanding a
 * group inserts ChildRow entries directly after it, and collapsing removes them. The set of
 * expanded groups and the items list must change together, and both are reset by refreshAll. The
 * list fills itself on first attach if refreshAll has not been called yet.
 */
package com.lanreza.starhalo.ui.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanreza.starhalo.ui.widget.expanableRecyclerView.RecyclerViewAdapterEx;
import com.lanreza.starhalo.ui.widget.expanableRecyclerView.ViewProducer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A two-level list: group rows (G) that expand to show their child rows (C). items holds the rows
 * on screen: groups as themselves, children wrapped with their group. A tap on an expandable group
 * toggles it, on another group goes to onItemClick, on a child to onItemSelected. With no rows the
 * empty provider's view is shown.
 */
public abstract class ExpandableAdapter<GH extends ExpandableAdapter.GroupHolder, CH extends RecyclerView.ViewHolder,
        G extends ExpandableAdapter.ChildItem, C> extends RecyclerViewAdapterEx<RecyclerView.ViewHolder> {

    /**
     * View types: 0 and 1 are passed on to the subclass create methods. Type 2 is used only when
     * items is empty.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_EMPTY = 2;

    /**
     * Children of an expanded group always sit in the positions directly after that group.
     */
    protected final List<Object> items = new ArrayList<>();
    /**
     * A hash set, so groups are matched by their equals and hashCode.
     */
    private final Set<Object> expanded = new HashSet<>();
    private ViewProducer emptyProvider;
    private ItemListener itemListener;
    /**
     * Set by refreshAll, so onAttachedToRecyclerView fills the list only once.
     */
    private boolean filled;

    public abstract int getGroupCount();

    public abstract G getGroup(int position);

    public abstract GH createGroupHolder(ViewGroup parent, int viewType);

    public abstract void bindGroupHolder(GH holder, G group, boolean expand);

    public abstract CH createChildHolder(ViewGroup parent, int viewType);

    public abstract void bindChildHolder(CH holder, G parent, C child);

    public void setEmptyProvider(ViewProducer emptyProvider) {
        this.emptyProvider = emptyProvider;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Rebuilds the rows from the groups, all collapsed.
     */
    public void refreshAll() {
        filled = true;
        items.clear();
        expanded.clear();
        refreshItems();
    }

    /**
     * Appends every group to items without clearing it. refreshAll clears both items and expanded
     * first.
     */
    protected void refreshItems() {
        for (int i = 0; i < getGroupCount(); i++) {
            items.add(getGroup(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (!filled) {
            refreshAll();
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows one row if an empty provider is set, and no rows otherwise.
        return items.isEmpty() && emptyProvider != null ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty()) {
            return TYPE_EMPTY;
        }
        return items.get(position) instanceof ChildRow ? TYPE_CHILD : TYPE_GROUP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return emptyProvider.createViewHolder(parent);
        }
        // viewType reaching here is always 0 or 1, so subclasses can ignore it or use it as given.
        return viewType == TYPE_CHILD ? createChildHolder(parent, viewType) : createGroupHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (items.isEmpty()) {
            emptyProvider.bindViewHolder(holder);
            return;
        }
        Object item = items.get(position);
        if (item instanceof ChildRow) {
            ChildRow row = (ChildRow) item;
            bindChildHolder((CH) holder, (G) row.parent, (C) row.child);
            // The listener is set again on every bind, so a recycled holder reports its current
            // row.
            holder.itemView.setOnClickListener(v -> {
                if (itemListener != null) {
                    itemListener.onItemSelected(row.parent, row.child);
                }
            });
            // Child rows have no long-click; this also clears any listener the holder's view
            // already had.
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        G group = (G) item;
        GH groupHolder = (GH) holder;
        bindGroupHolder(groupHolder, group, expanded.contains(group));
        holder.itemView.setOnClickListener(v -> onGroupClick(groupHolder, group));
        // The long click is consumed only when a listener exists and returns true.
        holder.itemView.setOnLongClickListener(v -> itemListener != null && itemListener.onItemLongClick(group));
    }

    private void onGroupClick(GH holder, G group) {
        // Groups that cannot expand act as plain rows, and the expanded set is never touched for
        // them.
        if (!group.isExpandable()) {
            if (itemListener != null) {
                itemListener.onItemClick(group);
            }
            return;
        }
        // The new state is the opposite of the current one.
        boolean expand = !expanded.contains(group);
        // The listener can veto the toggle before any row changes.
        if (itemListener != null && itemListener.onItemToggle(group, expand)) {
            return;
        }
        // The position is looked up at click time, because expanding groups above this one shifts
        // it.
        int position = items.indexOf(group);
        if (position < 0) {
            return;
        }
        List<?> children = group.getChildList();
        // A null child list counts as zero children. Example: a group at position 2 with 3
        // children inserts rows 3, 4 and 5, then notifies 3 rows from position 3.
        int count = children == null ? 0 : children.size();
        if (expand) {
            expanded.add(group);
            for (int i = 0; i < count; i++) {
                items.add(position + 1 + i, new ChildRow(group, children.get(i)));
            }
            notifyItemRangeInserted(position + 1, count);
        } else {
            expanded.remove(group);
            for (int i = 0; i < count; i++) {
                // Each removal shifts the next child up into position + 1. The count is taken from
                // the current child list, so it must equal the number of rows inserted when the
                // group expanded.
                items.remove(position + 1);
            }
            notifyItemRangeRemoved(position + 1, count);
        }
        // Called after the rows change and the adapter is notified, so the holder can, for
        // example, rotate an arrow.
        holder.onExpandChanged(this, expand);
    }

    /**
     * A group: expandable when it has children.
     */
    public interface ChildItem {
        boolean isExpandable();

        List<?> getChildList();
    }

    public interface ItemListener {
        /** A group that can't expand was tapped. */
        void onItemClick(ChildItem entity);

        /** A child row was tapped. */
        void onItemSelected(ChildItem parentData, Object childData);

        /** Before a group expands (expand true) or collapses; true keeps it as it is. */
        boolean onItemToggle(ChildItem parent, boolean expand);

        boolean onItemLongClick(ChildItem item);
    }

    public abstract static class GroupHolder extends RecyclerView.ViewHolder {
        public GroupHolder(View itemView) {
            super(itemView);
        }

        /** After the group's rows were inserted (isExpand) or removed. */
        protected void onExpandChanged(RecyclerView.Adapter adapter, boolean isExpand) {
        }
    }

    /**
     * Wraps each child with its group so a tap can report both. It also lets the view type tell
     * children from groups even when C itself implements ChildItem.
     */
    private static final class ChildRow {
        final ChildItem parent;
        final Object child;

        ChildRow(ChildItem parent, Object child) {
            this.parent = parent;
            this.child = child;
        }
    }
}
