/*
 * Lists trending search groups, each row a title over a horizontally scrolling list of tag tiles.
 * The nested adapter, layout manager and spacing are created once per outer holder, and each bind
 * only swaps the nested data and scrolls back to the start. A tile tap stores the tapped
 * TagChildEntity as the view's tag and forwards the view to the single listener given to the
 * constructor, which can read the entity back from it.
 */
package com.lanreza.starhalo.ui.tag.adapter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.SearchTrendingEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

/**
 * trending tag适配器
 */
public class TrendingTagAdapter extends BaseQuickAdapter<SearchTrendingEntity, BaseViewHolder> {


    /**
     * Shared by every nested list; it receives the tapped tile view, not the outer row.
     */
    private View.OnClickListener itemClickListener;

    public TrendingTagAdapter(View.OnClickListener listener) {
        super(R.layout.view_trending_tag_item);
        this.itemClickListener = listener;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Lets the base class inflate the row first, so its views are configured once here instead
        // of on every bind.
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        RecyclerView subRv = holder.getView(R.id.subRecyclerView);
        subRv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));

        //子适配器
        BaseQuickAdapter<TagChildEntity, BaseViewHolder> adapter = new BaseQuickAdapter<TagChildEntity, BaseViewHolder>(R.layout.item_trending_tag_sub_view) {

            @Override
            protected void convert(BaseViewHolder holder, TagChildEntity item) {
                holder.setText(R.id.tvTag, item.getTag());
                ImageView imageView = holder.getView(R.id.imageView);
                // The URL is kept on the ImageView so the load callback can tell whether the view
                // still expects this image after recycling.
                imageView.setTag(R.id.view_tag, item.getImg());
                holder.setVisible(R.id.vShadow, false);
                ImageLoaderHolder.getInstance().getLoader().display(mContext, imageView, item.getImg(), AppUtils.getLightThumbBgColor(holder.getLayoutPosition()), new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Shows the shadow only when the finished model matches the URL now stored
                        // on the view, so a stale load for a recycled tile leaves it hidden;
                        // returning false lets Glide still display the image.
                        if (model != null && model.equals(imageView.getTag(R.id.view_tag))) {
                            holder.setVisible(R.id.vShadow, true);
                        }
                        return false;
                    }
                });
            }
        };
        adapter.setOnItemClickListener((subAdapter, subView, subPos) -> {
            //视图绑定实体信息
            subView.setTag(adapter.getItem(subPos));
            //关联点击事件
            itemClickListener.onClick(subView);
        });
        subRv.setAdapter(adapter);

        int spaceSize = ScreenUtil.dpToPx(mContext, 6);
        // Added once per holder, since each addItemDecoration call adds another decoration; every
        // tile, including the last, gets 6dp on its right.
        subRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, spaceSize, 0);
            }
        });
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchTrendingEntity item) {
        bindTrending(helper, item);
    }

    protected void bindTrending(BaseViewHolder helper, SearchTrendingEntity item) {
        RecyclerView subRv = helper.getView(R.id.subRecyclerView);
        // The adapter and layout manager are those set in onCreateDefViewHolder; the null checks
        // skip a step when either is absent.
        BaseQuickAdapter adapter = (BaseQuickAdapter) subRv.getAdapter();
        if (adapter != null) {
            adapter.setNewData(item.getTrending());
        }

        LinearLayoutManager lm = (LinearLayoutManager) subRv.getLayoutManager();
        if (lm != null) {
            // Without this, a recycled row would keep the previous group's horizontal scroll
            // offset.
            lm.scrollToPosition(0);
        }

        helper.setText(R.id.tvTitle, item.getName());
    }
}
