/*
 * Binds category cards, each with a title bar and a collapsible FlexboxLayout of child tag views.
 * Tapping the title toggles the flexbox, rotates the arrow, records the open state for that
 * category name and scrolls the card into view. Because holders are recycled, bindItem rebuilds
 * the tag views and restores the open state from that record on every bind. All tag views share
 * one click listener and carry their TagChildEntity as the view tag.
 */
package com.lanreza.starhalo.ui.tag;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TagEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.HashMap;

/**
 * 主页标签卡片化展示
 */
public class TagAdapter extends BaseQuickAdapter<TagEntity, BaseViewHolder> {
    private String categoryId;
    /**
     * Open state keyed by the category title (getCate1), so categories with the same title share
     * one entry; a missing key means collapsed.
     */
    private HashMap<String, Boolean> bindCategory = new HashMap<>();
    private int titleHeight;
    private View.OnClickListener tagClickListener;

    protected TagAdapter(String categoryId, int titleHeight, View.OnClickListener tagClickListener) {
        super(0);
        this.categoryId = categoryId;
        this.titleHeight = titleHeight;
        this.tagClickListener = tagClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, TagEntity tagEntity) {
        bindItem(helper, tagEntity);
    }

    protected void bindItem(final BaseViewHolder helper, final TagEntity entity){
        final TextView titleView = helper.getView(R.id.tv_title);
        final ImageView arrowView = helper.getView(R.id.iv_arrow);
        final FlexboxLayout flexbox = helper.getView(R.id.flexbox);

        titleView.setText(entity.getCate1());

        View titleBar = helper.getView(R.id.fl_title);
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        // Every bind forces the title bar to the height passed to the constructor.
        layoutParams.height = titleHeight;
        titleBar.requestLayout();

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the current visibility, so each tap flips whatever is
                // shown now.
                boolean isOpened = flexbox.getVisibility() == View.VISIBLE;

                ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, "rotation", isOpened ? 0 : 180);
                animator.start();

                flexbox.setVisibility(isOpened ? View.GONE : View.VISIBLE);
                bindCategory.put(entity.getCate1(), !isOpened);

                // The scroll is posted 50 ms after the visibility switch and uses the holder's
                // layout position at that moment.
                flexbox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getRecyclerView() != null) {
                            getRecyclerView().smoothScrollToPosition(helper.getLayoutPosition());
                        }
                    }
                }, 50);
                // Only opening a category is reported; collapsing it is not.
                if (!isOpened) {
                    new FeedReporter().reportCategoryClick(categoryId, entity.getCate1());
                }
            }
        });

        // Cleared first because a recycled holder still contains the tag views of the entity it
        // showed before.
        flexbox.removeAllViews();
        if(entity.getNtags() != null && !entity.getNtags().isEmpty()) {
            for (TagChildEntity child : entity.getNtags()) {
                flexbox.addView(createChildView(child));
            }
        }
        // Map.get returns a Boolean that may be null, so it is checked before unboxing.
        if(bindCategory.get(entity.getCate1()) != null && bindCategory.get(entity.getCate1())) {
            flexbox.setVisibility(View.VISIBLE);
            arrowView.setRotation(180);
        } else {
            flexbox.setVisibility(View.GONE);
            arrowView.setRotation(0);
        }

        // Both color strings are trimmed and parsed; if either throws, the exception is swallowed
        // and any color not yet applied keeps what the recycled view had.
        try {
            helper.setBackgroundColor(R.id.fl_title, Color.parseColor(entity.getColor1().trim()));
            flexbox.setBackgroundColor(Color.parseColor(entity.getColor2().trim()));
        } catch (Exception e){
        }

        ImageView categoryIcon = helper.getView(R.id.iv_category);
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(categoryIcon.getContext(), categoryIcon,
                entity.getIcon(), R.drawable.icon_category_empty);
    }

    private View createChildView(TagChildEntity tag) {
        // The entity is stored with setTag so the shared tagClickListener can read it from the
        // clicked view.
        View view = AppUtils.createTagView(mContext, true, tag.getTag());
        view.setOnClickListener(tagClickListener);
        view.setTag(tag);
        return view;
    }
}
