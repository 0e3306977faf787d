/*
 * Adapts a list of VideoEntity items into ImageDetailHolder pages built from
 * item_view_image_detail, and passes a one-time auto-play flag to one holder. Callers set
 * autoPlayPosition and pendingAutoPlay before binding. bindVideo then passes true to the holder
 * whose layout position matches, and never again for the life of the adapter.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;

import java.util.HashSet;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class ImageDetailAdapter extends BaseRecyclerAdapter<VideoEntity, BaseViewHolder> {

    private SupportFragment fragment;

    private HashSet<ImageDetailHolder> holders;

    // When set, the holder bound at autoPlayPosition gets the flag once.
    private boolean pendingAutoPlay;
    // Ensures the flag is handed out only once
    private boolean autoPlayDone = false;
    // Adapter position whose holder receives the flag
    private int autoPlayPosition;

    public ImageDetailAdapter(SupportFragment fragment, List<VideoEntity> data) {
        super(R.layout.item_view_image_detail, data);
        this.fragment = fragment;

        holders = new HashSet<>();
    }

    public void setAutoPlayPosition(int position) {
        this.autoPlayPosition = position;
    }

    public void setPendingAutoPlay(boolean pending) {
        this.pendingAutoPlay = pending;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoEntity item) {
        bindVideo(helper, item);
    }

    protected void bindVideo(BaseViewHolder h, VideoEntity d) {
        if (h instanceof ImageDetailHolder) {
            boolean autoPlay = false;
            // Example: with the position set to 2 and pending set, binding positions 0 and 1
            // passes false. Binding 2 passes true and sets autoPlayDone, so binding 2 again later
            // passes false. Setting pendingAutoPlay again does not clear autoPlayDone.
            if (pendingAutoPlay && !autoPlayDone) {
                if (autoPlayPosition == h.getLayoutPosition()) {
                    autoPlayDone = true;
                    autoPlay = true;
                }
            }
            ((ImageDetailHolder) h).bind(d, autoPlay);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        ImageDetailHolder holder = new ImageDetailHolder(getItemView(mLayoutResId, parent), fragment);
        holders.add(holder);

        return holder;
    }
}
