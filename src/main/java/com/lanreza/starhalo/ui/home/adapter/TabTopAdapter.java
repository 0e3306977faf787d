/*
 * Binds the horizontal row of top tab cards, each showing a localized name and an image, and keeps
 * one card marked as selected. Selection is held as a position plus the last holder known to show
 * the indicator: setSelectedPosition moves the indicator between holders that are currently laid
 * out, and bindItem re-applies it whenever a row is bound, so rows scrolled in later still match.
 * Images load through the shared image loader with an hourly signature and a position-based
 * placeholder colour.
 */
package com.lanreza.starhalo.ui.home.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.entity.TabChildEntity;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;

public class TabTopAdapter extends BaseQuickAdapter<TabChildEntity, BaseViewHolder> {

    private int selectedPosition;
    private BaseViewHolder selectedHolder;
    /**
     * Value in 0..5 added to the layout position before choosing the placeholder colour, so the
     * colour sequence starts at a different point for each adapter instance.
     */
    private int randomOffset = (int) (Math.random() * 6);
    private ObjectKey signatureKey;

    public TabTopAdapter(List<TabChildEntity> datas) {
        super(R.layout.view_tab_top, datas);
        // changes once per hour so cached images get refreshed
        int timePerHour = (int) (System.currentTimeMillis() / (60 * 60 * 1000));
        // Example: 7,200,000 ms since the epoch gives 2. The key is computed only here, so it
        // changes only for adapters created in a later hour.
        signatureKey = new ObjectKey(timePerHour);
    }

    /**
     * Hides the indicator on the previously selected holder first, then shows it on the new one if
     * it is laid out; if not, selectedHolder keeps its old value and bindItem shows the indicator
     * once that row is bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (selectedHolder != null) {
            selectedHolder.setVisible(R.id.vSelection, false);
        }
        BaseViewHolder holder = getViewHolderAt(this.selectedPosition);
        if (holder != null) {
            holder.setVisible(R.id.vSelection, true);
            selectedHolder = holder;
        }
    }

    /**
     * Returns null when the adapter has no RecyclerView or the position has no laid-out holder,
     * for example when that row is scrolled off screen.
     */
    public BaseViewHolder getViewHolderAt(int position) {
        if (getRecyclerView() == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = getRecyclerView().findViewHolderForLayoutPosition(position);
        if (holder == null || !(holder instanceof BaseViewHolder)) {
            return null;
        }
        return (BaseViewHolder) holder;
    }

    @Override
    protected void convert(BaseViewHolder holder, TabChildEntity item) {
        bindItem(holder, item);
    }

    protected void bindItem(BaseViewHolder holder, TabChildEntity item) {
        holder.setText(R.id.textView, getDisplayName(item));

        CardView cardView = holder.getView(R.id.cardView);
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        // The "all" tab, in any letter case, gets a narrower 66dp card; every other tab is 96dp.
        // requestLayout is needed because the params object is changed in place.
        if (FormatUtils.isEqualIgnoreCase(item.getName(), "all")) {
            layoutParams.width = ScreenUtil.dpToPx(mContext, 66.0F);
        } else {
            layoutParams.width = ScreenUtil.dpToPx(mContext, 96.0F);
        }
        cardView.requestLayout();

        ImageView imageView = holder.getView(R.id.imageView);
        // The shadow stays hidden until the image is ready, so a failed load leaves the card
        // without it; both listener methods return false so the loader still sets the image or
        // placeholder itself.
        holder.setVisible(R.id.vShadow, false);
        RequestOptions options = RequestOptions.placeholderOf(AppUtils.getLightThumbBgColor(holder.getLayoutPosition() + randomOffset))
                .signature(signatureKey);
        ImageLoaderHolder.getInstance().getLoader().display(mContext, imageView, item.getImgPath(), null, options,
            new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target,
                                               DataSource dataSource, boolean isFirstResource) {
                    holder.setVisible(R.id.vShadow, true);
                    return false;
                }
            });

        // Recomputed on every bind because holders are reused: a holder that was selected at
        // another position gets its indicator hidden here.
        holder.setVisible(R.id.vSelection, holder.getLayoutPosition() == selectedPosition);
        if (holder.getLayoutPosition() == selectedPosition) {
            selectedHolder = holder;
        }
    }

    private String getDisplayName(TabChildEntity item) {
        return AppConfigHelper.getInstance().getLocalizedString(mContext, item.getName());
    }
}
