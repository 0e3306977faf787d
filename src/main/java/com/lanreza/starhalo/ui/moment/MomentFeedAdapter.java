/*
 * Binds a feed of moment cards and picks a layout for each item: entities that
 * VideoEntity.isAdType flags use the recommend layout as type 1, and all others use the normal
 * card as type 0. On normal cards, the thumbnail height comes from itemWidth and the entity's
 * aspect ratio, or from fixed values once setFixedSize is called. The image loads through a
 * start-crop transform, and when tags are enabled the card shows up to two highlighted tags plus
 * the title. The setter flags are read at bind time, so they apply to cards bound after the call.
 * Card clicks go to the registered child-click listener with a header-adjusted data position, tag
 * clicks open the topic page and report a stat, and ad clicks go through AdRouter.
 */
package com.lanreza.starhalo.ui.moment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.AdEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.AdRouter;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.image.adapter.StartCropTransformation;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.WordUtil;

import java.util.List;

public class MomentFeedAdapter extends BaseRecyclerAdapter<VideoEntity, BaseViewHolder> {

    /**
     * Base width for thumbnail heights. In fixed mode it also becomes the card's own width.
     */
    private int itemWidth;
    private boolean showAvatar = true;
    private boolean showTags;
    private String keyword;
    /**
     * Kept here as well as in the base class because onImageClick calls it directly.
     */
    private BaseQuickAdapter.OnItemChildClickListener itemClickListener;
    private boolean fixedSizeMode;
    private int fixedHeight;
    private String source;
    private boolean showFollowBadge;

    public MomentFeedAdapter(Context context, int itemWidth, List<VideoEntity> data, String source) {
        super(data);
        this.itemWidth = itemWidth;
        this.source = source;
        // Type numbers must match the layouts registered below: 1 for ads, 0 for everything else.
        setMultiTypeDelegate(new MultiTypeDelegate<VideoEntity>() {
            @Override
            protected int getItemType(VideoEntity entity) {
                return resolveItemType(entity);
            }
            protected int resolveItemType(VideoEntity entity) {
                if (VideoEntity.isAdType(entity)) {
                    return 1;
                }
                return 0;
            }
        });
        getMultiTypeDelegate()
                .registerItemType(0, R.layout.item_moment_feed) // 普通视频
                .registerItemType(1, R.layout.item_moment_feed_recommend); // ad
    }

    public void setAvatarVisible(boolean visible) {
        showAvatar = visible;
    }

    public void setShowTags(boolean visible) {
        showTags = visible;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * There is no setter that turns fixed mode off, so after this call every card uses these two
     * values.
     */
    public void setFixedSize(int width, int height) {
        this.itemWidth = width;
        this.fixedHeight = height;
        this.fixedSizeMode = true;
    }

    public void setShowFollowBadge(boolean showFollowBadge) {
        this.showFollowBadge = showFollowBadge;
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoEntity item) {
        bindItem(holder, item);
    }

    protected void bindItem(BaseViewHolder holder, final VideoEntity entity) {
        int type = holder.getItemViewType();
        if (type == 0) {
            final ImageView view = holder.getView(R.id.imageView);
            if (fixedSizeMode) {
                holder.itemView.getLayoutParams().width = itemWidth;
                view.getLayoutParams().height = fixedHeight;
            } else {
                // Scales itemWidth by the entity's height/width ratio. Example: itemWidth 360 and
                // a 720x1280 entity give 360 * 1.777… = 640. A width of 0 or less gives 0, and the
                // next check turns any non-positive height into a square of itemWidth.
                view.getLayoutParams().height = entity.getWidth() > 0
                        ? (int) (itemWidth * ((float) entity.getHeight() / entity.getWidth())) : 0;
                if (view.getLayoutParams().height <= 0) {
                    view.getLayoutParams().height = itemWidth;
                }
            }
            // The layout params were changed in place, so a layout pass must be requested for the
            // new size to show.
            view.requestLayout();
            // set item id
            holder.setVisible(R.id.tvItemId, false);
            // The label is hidden and tagged with this card's image URL. The load listener shows
            // it only if the loaded model equals the tag, so a late load from a recycled card's
            // earlier URL cannot reveal it.
            holder.setTag(R.id.tvItemId, entity.getImg_big());
            // The placeholder colour depends on the layout position, so nearby cards get
            // alternating backgrounds.
            RequestOptions options = RequestOptions.bitmapTransform(new StartCropTransformation())
                    .placeholder(AppUtils.getLightThumbBgColor(holder.getLayoutPosition()));
            // RGB_565 uses 2 bytes per pixel and ARGB_8888 uses 4, so the flag trades memory for
            // colour depth and alpha.
            if (CommonFlags.flagTwo) {
                options.format(DecodeFormat.PREFER_ARGB_8888);
            } else {
                options.format(DecodeFormat.PREFER_RGB_565);
            }
            ImageLoaderHolder.getInstance().getLoader().display(mContext, view, entity.getImg_big(), null, options, new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its normal error handling.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    if (model != null && model.equals(holder.getView(R.id.tvItemId).getTag())) {
                        holder.setVisible(R.id.tvItemId, true);
                    }
                    // Returning false lets Glide set the image on the view as usual.
                    return false;
                }
            });
            // The listener receives the ImageView, not the clicked container, along with the data
            // position.
            holder.getView(R.id.fl_container).setOnClickListener(v -> onImageClick(view, holder, v));
            holder.addOnClickListener(R.id.ivAvatar);
            holder.setText(R.id.tv_view_count, FormatUtils.formatCount(entity.getView()));
            // With flagOne on, the debug text is shown and a long press copies it. Otherwise text
            // and listener are reset, so a recycled card doesn't keep the previous entity's debug
            // data.
            if (CommonFlags.flagOne) {
                TextView debugInfoView = holder.getView(R.id.debug_info);
                debugInfoView.setVisibility(View.VISIBLE);
                debugInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AppUtils.copyToClipboard(mContext, entity.getDebug_info());
                        ToastUtils.showShort(mContext, R.string.copy_successfully);
                        return false;
                    }
                });
                debugInfoView.setText(entity.getDebug_info());
            } else {
                TextView debugInfoView = holder.getView(R.id.debug_info);
                debugInfoView.setVisibility(View.GONE);
                debugInfoView.setOnLongClickListener(null);
                debugInfoView.setText("");
            }
            if (entity.getAuthor() != null) {
                ImageView image = holder.getView(R.id.ivAvatar);
                ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(mContext, image,
                        entity.getAuthor().getAvatar(), R.color.item_thumb_bg_light);
            }
            if (!showAvatar) {
                holder.getView(R.id.ivAvatar).setVisibility(View.GONE);
            }
            bindTags(holder, entity);
            bindMoreState(holder, entity);
            // Shows the follow badge only when the badge is enabled, the author exists and the
            // author's is_following equals 1; otherwise the badge is gone.
            holder.setGone(R.id.tvFrom, showFollowBadge && entity.getAuthor() != null && entity.getAuthor().getIs_following() == 1);
        } else if (VideoEntity.isAdType(entity)) {
            AdEntity adEntity = entity.getAdEntity();
            // An ad item without its AdEntity binds nothing.
            if (adEntity == null) return;
            final ImageView image = holder.getView(R.id.imageView);
            // Unlike the video branch, this uses the adapter position for the placeholder colour.
            int bgColor = AppUtils.getLightThumbBgColor(holder.getAdapterPosition());
            // Set image
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(image.getContext(), image, adEntity.getPicture(), bgColor);
            image.setOnClickListener(v -> onAdClick(adEntity, v));
            // Set title
            TextView textView = holder.getView(R.id.tvTitle);
            textView.setText(adEntity.getTitle());
            // set item id
            holder.setText(R.id.tvItemId, CommonFlags.flagOne ? String.format("id{%s}", adEntity.getAdid()) : "");
        }
    }

    private void onImageClick(ImageView view, BaseViewHolder holder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemChildClick(this, view, getDataPosition(holder));
        }
    }

    private void onAdClick(AdEntity ad, View v) {
        AdRouter.handleAdClick(AppUtils.findActivity(v), ad, source);
    }

    /**
     * A "more" entry shows the flMore overlay and hides the play icon and the view count; regular
     * items get the opposite, so recycled views are always reset.
     */
    private void bindMoreState(BaseViewHolder holder, VideoEntity entity) {
        if (entity.isMoreItem()) {
            holder.getView(R.id.flMore).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_play).setVisibility(View.GONE);
            holder.getView(R.id.tv_view_count).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.flMore).setVisibility(View.GONE);
            holder.getView(R.id.iv_play).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_view_count).setVisibility(View.VISIBLE);
        }
    }

    /**
     * With tags off, both the tag row and the title are hidden. Otherwise the flexbox is emptied
     * first, because the view is reused, and filled from only the first two tags. Example: five
     * tags produce two tag views. Then the title is shown only if non-empty.
     */
    private void bindTags(BaseViewHolder holder, VideoEntity baseItem) {
        if (!showTags) {
            holder.setGone(R.id.flexbox, false);
            holder.setGone(R.id.tvTitle, false);
            return;
        }
        // bind tag
        if (baseItem.getNtags() == null || baseItem.getNtags().isEmpty()) {
            holder.setGone(R.id.flexbox, false);
        } else {
            holder.setGone(R.id.flexbox, true);
            FlexboxLayout layout = holder.getView(R.id.flexbox);
            layout.removeAllViews();
            for (int i = 0; i < baseItem.getNtags().size(); i++) {
                if (i < 2) {
                    TagChildEntity tagEntity = baseItem.getNtags().get(i);
                    View tagView = createTagView(layout.getContext(), tagEntity, baseItem, keyword);
                    layout.addView(tagView);
                }
            }
        }
        // bind title
        if (TextUtils.isEmpty(baseItem.getTitle())) {
            holder.setGone(R.id.tvTitle, false);
        } else {
            holder.setGone(R.id.tvTitle, true);
            // Matches of the current keyword in the title are coloured red.
            holder.setText(R.id.tvTitle, WordUtil.highlightKeyword(mContext, R.color.red, baseItem.getTitle(), keyword));
        }
    }

    /**
     * Builds a single-line, centred 15dp label with a search icon on its left. setBounds is needed
     * because setCompoundDrawables draws using the drawable's own bounds.
     */
    private View createTagView(Context context, TagChildEntity tagEntity, final VideoEntity baseItem, String keyword) {
        TextView textView = new TextView(context);
        textView.setText(WordUtil.highlightKeyword(context, R.color.red, tagEntity.getTag(), keyword));
        textView.setSingleLine();
        textView.setLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(context.getResources().getColor(R.color.base_color_accent));
        textView.setCompoundDrawablePadding(ScreenUtil.dpToPx(context, 4));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        textView.setIncludeFontPadding(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_search_label);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setOnClickListener(v -> onTagClick(tagEntity, baseItem, v));
        return textView;
    }

    /**
     * Opens the topic page using the item's language, or null when there is no item. It then
     * reports the click with an ad-hoc stat provider that carries only the adapter's source, empty
     * stat keys and the label "other".
     */
    private void onTagClick(TagChildEntity tagEntity, VideoEntity baseItem, View v) {
        String lang = baseItem != null ? baseItem.getLang() : null;
        TopicHomeFragment.openTopicHomeWithReferer(v.getContext(), tagEntity, lang, source);
        // report ui click stat
        new FeedReporter().reportTagClickForEntity(baseItem, tagEntity, new StatKeyProvider() {
            @Override
            public String getSource() {
                return source;
            }

            @Override
            public String getStatKey() {
                return "";
            }

            @Override
            public String getStatSubKey() {
                return "";
            }
        }, "other");
    }

    /**
     * Converts a layout position into a data index. Example: with one header, layout position 4
     * gives 3. Positions inside the header area give 0.
     */
    private int getDataPosition(BaseViewHolder holder) {
        if (holder.getLayoutPosition() >= getHeaderLayoutCount()) {
            return holder.getLayoutPosition() - getHeaderLayoutCount();
        }
        return 0;
    }

    /**
     * Also stores the listener locally for onImageClick.
     */
    @Override
    public void setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener) {
        super.setOnItemChildClickListener(onItemChildClickListener);
        itemClickListener = onItemChildClickListener;
    }

    /**
     * Replaces the contents of the existing list instead of swapping the list object. Null input
     * leaves the list empty, and the whole list is redrawn.
     */
    @Override
    public void setNewData(List<VideoEntity> data) {
        mData.clear();
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }
}
