/*
 * Binds each row of an explore list: a tag title with an optional hot or new badge, above a
 * horizontal strip of that tag's media items. Each row's nested RecyclerView and its
 * ExploreSubAdapter are set up once per view holder. A bind only swaps the strip's data and
 * scrolls it back to the start. A tap on a thumbnail opens a detail screen chosen by the item's
 * kind. A tap on the row or on the strip's more control opens the tag's topic page and logs a
 * click with the source "more_outside" or "more_inside".
 */
package com.lanreza.starhalo.ui.tag;

import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.ExploreTagEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity;
import com.lanreza.starhalo.ui.detail.VideoDetailActivity;
import com.lanreza.starhalo.ui.home.ExposureLogger;
import com.lanreza.starhalo.ui.moment.MomentDetailActivity;
import com.lanreza.starhalo.utils.AppUtils;

/**
 * 探索里的一行
 */
public class ExploreAdapter extends BaseRecyclerAdapter<ExploreTagEntity, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Passed unchanged to every detail screen, topic page and tag-click log opened from these
     * rows.
     */
    String referer;

    @Override
    protected void convert(BaseViewHolder helper, ExploreTagEntity item) {
        bindTagItem(helper, item);
    }

    public ExploreAdapter(String referer) {
        super(R.layout.view_explore_item);
        this.referer = referer;
        // The adapter handles its own row clicks, which open the tag with the "more_outside"
        // source.
        setOnItemClickListener(this);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // The strip's layout manager, adapter and click listener are set here, once per created
        // holder. Recycled holders reuse them, and bindTagItem only replaces the data.
        BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
        RecyclerView subRecyclerView = viewHolder.getView(R.id.subRecyclerView);
        subRecyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        final ExploreSubAdapter subAdapter = new ExploreSubAdapter();
        subAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                //点击图片打开详情
                if (view.getId() == R.id.thumb) {
                    // This position indexes the strip's own item list, not the outer list of tag
                    // rows.
                    VideoEntity item = subAdapter.getItem(position);
                    // Items without an item id are ignored. The kind checks run in order (video,
                    // picture, moment), and an item matching none of them opens nothing.
                    if (item.getItem_id() != null) {
                        if (VideoEntity.isVideoType(item)) {
                            VideoDetailActivity.startWithTransition(AppUtils.findActivity(view), item, referer, false, false, null, null);
                        } else if (VideoEntity.isPictureType(item)) {
                            ImageDetailV2Activity.start(AppUtils.findActivity(view), item, referer, null);
                        } else if (VideoEntity.isMomentType(item)) {
                            MomentDetailActivity.launchWithVideo(AppUtils.findActivity(view), item, referer, null);
                        }
                    }
                } else if (view.getId() == R.id.tvMore) {
                    // The row position is read when the click happens, so a recycled holder opens
                    // the tag it is bound to now, not the one it was created for.
                    openTag(viewHolder.getLayoutPosition(), "more_inside");
                }
            }
        });

        subRecyclerView.setAdapter(subAdapter);
        return viewHolder;
    }

    protected void bindTagItem(BaseViewHolder helper, ExploreTagEntity item) {
        RecyclerView subRecyclerView = helper.getView(R.id.subRecyclerView);
        BaseQuickAdapter subAdapter = (BaseQuickAdapter) subRecyclerView.getAdapter();
        if (subAdapter != null) {
            // The strip may still hold the items of another row; setNewData replaces them with
            // this tag's items.
            subAdapter.setNewData(item.getItems());
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) subRecyclerView.getLayoutManager();
        // A recycled holder keeps the scroll offset of its previous row, so the strip is moved
        // back to its first item.
        layoutManager.scrollToPosition(0);
        helper.setText(R.id.tvTitle, item.getTag());
        TextView tvTitle = helper.getView(R.id.tvTitle);
        // When neither flag is 1, drawable stays null and setCompoundDrawables removes any badge
        // left from a previous row.
        Drawable drawable = null;
        if (item.getIs_hot() == 1) {
            drawable = tvTitle.getResources().getDrawable(R.drawable.icon_explore_label_hot);
            // setCompoundDrawables uses the drawable's current bounds, so they are set to its
            // intrinsic size first; without them the badge would not be drawn.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        // Checked after hot, so a tag with both flags set to 1 shows the new badge. Only the value
        // 1 counts for either flag.
        if (item.getIs_new() == 1) {
            drawable = tvTitle.getResources().getDrawable(R.drawable.icon_explore_label_new);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        tvTitle.setCompoundDrawables(null, null, drawable, null);
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openTag(position, "more_outside");
    }

    private void openTag(int position, String source) {
        // position indexes this adapter's data, whether it comes from a row tap or from a holder's
        // current layout position.
        ExploreTagEntity tagEntity = getItem(position);
        Log.e(TAG, "onItemChildClick: " + tagEntity.getTag());

        // The topic page gets a tag entity built with only the name and the hash copied from the
        // explore row.
        TagChildEntity tag = new TagChildEntity();
        tag.setTag(tagEntity.getTag());
        tag.setTag_hash(tagEntity.getTag_hash());
        TopicHomeFragment.openTopicHome(mContext, tag, referer);
        ExposureLogger logger = new ExposureLogger();
        logger.logTagClick("", "", "", referer, tagEntity.getTag_hash(), tagEntity.getTag(), source);
    }
}
