/*
 * RecyclerView adapter for ContentUpload drafts. Each row is a DraftsViewHolder built with the
 * adapter's referer, lifecycle owner and action listener, bound to its draft in convert and told
 * to drop its listener when recycled. Items are cast to ContentUpload, so the list must hold only
 * drafts.
 */
package com.lanreza.starhalo.ui.upload;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;

public class DraftsAdapter extends BaseRecyclerAdapter {
    private String referer;
    private LifecycleOwner lifecycleOwner;
    private DraftsViewHolder.ItemActionListener listener;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Cast fails for any item that is not a ContentUpload.
        bindDraft(holder, (ContentUpload) item);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BaseViewHolder) holder);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every row gets the same referer, lifecycle owner and listener given to the constructor.
        return DraftsViewHolder.create(mContext, parent, referer, lifecycleOwner, listener);
    }

    protected void bindDraft(BaseViewHolder holder, ContentUpload draft) {
        // Holders of other types are left unbound.
        if (holder instanceof DraftsViewHolder) {
            ((DraftsViewHolder) holder).bind(draft);
        }
    }

    public void recycleHolder(BaseViewHolder holder) {
        // Base recycling runs before the draft holder hook.
        super.onViewRecycled(holder);
        // Other holder types only get the base recycling.
        if (holder instanceof DraftsViewHolder) {
            ((DraftsViewHolder) holder).unregisterListener();
        }
    }

    /**
     * Leaves referer, lifecycle owner and listener null, so rows created this way receive nulls.
     */
    protected DraftsAdapter() {
        super(0);
    }

    /**
     * The rows observe lifecycleOwner to drop their upload listener once it is destroyed.
     */
    public DraftsAdapter(String referer, LifecycleOwner lifecycleOwner, DraftsViewHolder.ItemActionListener listener) {
        // Layout id 0 is passed because onCreateDefViewHolder builds each row itself.
        super(0);
        this.referer = referer;
        this.lifecycleOwner = lifecycleOwner;
        this.listener = listener;
    }
}
