/*
 * Abstract adapter base whose superclass is typed to plain ViewHolder, not VH.
 */
package com.lanreza.starhalo.ui.widget.expanableRecyclerView;

import androidx.recyclerview.widget.RecyclerView;
public abstract class RecyclerViewAdapterEx<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
