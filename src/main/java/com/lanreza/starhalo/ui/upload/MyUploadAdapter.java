/*
 * Adapter for an upload list of VideoEntity items. It builds every row with
 * UploadViewHolder.create and gives each row the referer, the lifecycle owner and one shared
 * action listener. convert binds each UploadViewHolder, and recycling unregisters the holder's
 * upload listener before the view is reused. Row callbacks either remove the item or refresh it at
 * the reported position.
 */
package com.lanreza.starhalo.ui.upload;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;

public class MyUploadAdapter extends BaseRecyclerAdapter<VideoEntity, BaseViewHolder> {
    private String referer;
    private LifecycleOwner lifecycleOwner;
    private UploadViewHolder.UploadActionListener listener;

    @Override
    protected void convert(BaseViewHolder helper, VideoEntity item) {
        bindItem(helper, item);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        recycleHolder(holder);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Overridden, so the layout id 0 passed to super is not used for inflation here.
        return UploadViewHolder.create(mContext, parent, referer, lifecycleOwner, listener);
    }

    protected void bindItem(BaseViewHolder helper, VideoEntity item) {
        if (helper instanceof UploadViewHolder) {
            ((UploadViewHolder) helper).bind(item);
        }
    }

    /**
     * The base recycling runs first; holders that are not UploadViewHolder get only that.
     */
    public void recycleHolder(BaseViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof UploadViewHolder) {
            ((UploadViewHolder) holder).unregisterUploadListener();
        }
    }

    /**
     * Leaves referer, lifecycle owner and listener null, and onCreateDefViewHolder passes them on
     * as they are.
     */
    protected MyUploadAdapter() {
        super(0);
    }

    /**
     * The rows report a deleted item (removed here) and an item the server accepted (rebound).
     */
    public MyUploadAdapter(String referer, LifecycleOwner lifecycleOwner) {
        super(0);
        this.referer = referer;
        this.lifecycleOwner = lifecycleOwner;
        // remove updates both the data list and the RecyclerView; notifyItemChanged makes convert
        // run again for that position.
        this.listener = new UploadViewHolder.UploadActionListener() {
            @Override
            public void onItemRemoved(int pos) {
                remove(pos);
            }

            @Override
            public void onItemChanged(int pos) {
                notifyItemChanged(pos);
            }
        };
    }

}
