/*
 * Binds a feed of VideoEntity rows into a RecyclerView, choosing a photo card layout (type 0) or
 * an ad card layout (type 1) for each item. For photo cards, bindImageItem sizes the image, loads
 * it through StartCropTransformation, and wires the like buttons, sticker and more-menu icons, the
 * search tags, the avatar and the debug label. Like toggles go through onLikeChanged, which checks
 * login, updates the entity's like flag and count, re-binds both shine buttons and then notifies
 * the OnLikeListener. Most setters only store flags that bindImageItem reads, so they affect rows
 * bound after the call.
 */
package com.lanreza.starhalo.ui.image.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.AdEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.AdRouter;
import com.lanreza.starhalo.helper.ContentMoreMenu;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.ImageFeedLikeGuidClickView;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.image.StickerCreateActivity;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.WordUtil;
import com.sackcentury.shinebuttonlib.ShineButton;

public class ImageFeedAdapter extends BaseRecyclerAdapter<VideoEntity, BaseViewHolder> {
    /**
     * Tint for the like, sticker and more icons when lightTheme is false; when lightTheme is true
     * those icons are tinted white instead.
     */
    private static final int iconColor = Color.parseColor("#FF272727");

    /**
     * Card width in pixels; image height is scaled from it unless fixedSize is set.
     */
    private int itemWidth;
    /**
     * Set to true by setItemSize and never cleared in this class, so from then on every photo card
     * uses itemWidth and itemHeight exactly.
     */
    private boolean fixedSize;
    /**
     * Upper bound for aspect-ratio image heights, 450dp converted to pixels in the constructor.
     */
    private int maxImageHeight;
    private FragmentActivity activity;
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener;
    private OnLikeListener likeListener;

    private boolean showAvatar = true;
    private boolean compactLayout = true;
    private String pageName;
    private String source;
    private String sourceId;
    private boolean searchMode;
    /**
     * One-shot flag: bindImageItem clears it as soon as it schedules the like guide, so the guide
     * is scheduled at most once per call to setShowLikeGuide(true).
     */
    private boolean showLikeGuide;
    private boolean showFollowing;
    private String keyword;
    /**
     * Only read when fixedSize is true.
     */
    private int itemHeight;

    /**
     * Handed to ContentMoreMenu at click time; it starts with the "feed" key and
     * setSearchMode(true) swaps in one keyed "search".
     */
    private ContentActionPresenter pageTracker;
    /**
     * Page info for the more menu; it reports pageName with empty source and source id, unlike the
     * tag-click reporter, which passes the stored source and sourceId.
     */
    private StatKeyProvider pageInfo;

    private boolean lightTheme;

    public ImageFeedAdapter(FragmentActivity activity, int itemWidth, String pageName) {
        // Starts with no data; rows arrive later through the base adapter's data methods.
        super(null);
        this.itemWidth = itemWidth;
        this.pageName = pageName;
        this.activity = activity;

        setMultiTypeDelegate(new MultiTypeDelegate<VideoEntity>() {
            @Override
            protected int getItemType(VideoEntity videoEntity) {
                // Ads get view type 1 and everything else type 0; the two types are mapped to
                // their layouts just below, and bindImageItem branches on the same numbers.
                if (VideoEntity.isAdType(videoEntity)) {
                    return 1;
                }
                return 0;
            }
        });

        getMultiTypeDelegate().registerItemType(0, R.layout.item_image_feed)
                .registerItemType(1, R.layout.item_image_feed_recommend);

        maxImageHeight = ScreenUtil.dpToPx(activity, 450);
        pageTracker = new ContentActionPresenter(mContext, "feed");
        pageInfo = new StatKeyProvider() {
            @Override
            public String getPageName() {
                return pageName;
            }

            @Override
            public String getSource() {
                return "";
            }

            @Override
            public String getSourceId() {
                return "";
            }
        };
    }

    /**
     * The guide appears only if this is true, the row is at layout position 0 and the
     * SHOW_FEED_IMAGE_LIKE_GUIDE preference is still false.
     */
    public void setShowLikeGuide(boolean showLikeGuide) {
        this.showLikeGuide = showLikeGuide;
    }

    /**
     * Switches every later photo bind from aspect-ratio sizing to these exact pixel sizes; the
     * width is applied to the whole item view and the height to the image view.
     */
    public void setItemSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.fixedSize = true;
    }

    public void setSource(String source, String sourceId) {
        this.source = source;
        this.sourceId = sourceId;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    /**
     * Turning search mode on replaces the more-menu tracker with one keyed "search"; turning it
     * off keeps whichever tracker is current. Search mode also hides the action row and shows
     * tags.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        if (searchMode) {
            pageTracker = new ContentActionPresenter(mContext, "search");
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
    }

    public void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    public void setShowFollowing(boolean showFollowing) {
        this.showFollowing = showFollowing;
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoEntity entity) {
        bindImageItem(holder, entity);
    }

    /**
     * Type 0 rows get the full photo card; rows of any other type are bound as ads only if
     * VideoEntity.isAdType confirms it.
     */
    protected void bindImageItem(BaseViewHolder holder, VideoEntity entity) {
        if (holder.getItemViewType() == 0) {
            ImageView imageView = holder.getView(R.id.imageView);
            if (fixedSize) {
                holder.itemView.getLayoutParams().width = itemWidth;
                imageView.getLayoutParams().height = itemHeight;
            } else {
                // Height follows the source aspect ratio: itemWidth 300 with an 800x1200 entity
                // gives 300 * 1.5 = 450. A zero height gives 0, which falls back to itemWidth
                // below; a zero width gives a float Infinity or NaN, which casts to
                // Integer.MAX_VALUE (capped below) or 0 (falls back to itemWidth).
                imageView.getLayoutParams().height = (int) (itemWidth * ((float) entity.getHeight() / (float) entity.getWidth()));
                if (imageView.getLayoutParams().height <= 0) {
                    imageView.getLayoutParams().height = itemWidth;
                }
                if (imageView.getLayoutParams().height > maxImageHeight) {
                    imageView.getLayoutParams().height = maxImageHeight;
                }
            }

            // The layout params were changed in place, so a new layout pass is requested for the
            // new height to take effect.
            imageView.requestLayout();
            // The label starts hidden and is tagged with this row's image URL; onResourceReady
            // shows it only if the loaded model still equals the tag, so a recycled holder does
            // not reveal its label for an older image that finishes loading late.
            holder.setVisible(R.id.tvItemId, false);
            holder.setTag(R.id.tvItemId, entity.getImg());
            // The placeholder colour is picked by layout position; the dark colour is used when
            // lightTheme is true.
            RequestOptions options = RequestOptions.bitmapTransform(new StartCropTransformation())
                    .placeholder(lightTheme ? AppUtils.getDarkThumbBgColor(holder.getLayoutPosition()) : AppUtils.getLightThumbBgColor(holder.getLayoutPosition()));
            // PREFER_RGB_565 stores 2 bytes per pixel instead of 4 and keeps no alpha, so
            // ARGB_8888 is used only when CommonFlags.flagTwo is set.
            if (CommonFlags.flagTwo) {
                options.format(DecodeFormat.PREFER_ARGB_8888);
            } else {
                options.format(DecodeFormat.PREFER_RGB_565);
            }
            ImageLoaderHolder.getInstance().getLoader().display(activity, imageView, entity.getImg(), null, options, new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    if (model != null && model.equals(holder.getView(R.id.tvItemId).getTag())) {
                        holder.setVisible(R.id.tvItemId, true);
                    }
                    return false;
                }
            });

            // Clicks on the container go to the item-child listener with the image view as the
            // clicked view and a header-adjusted position.
            holder.getView(R.id.fl_container).setOnClickListener(view -> dispatchChildClick(imageView, holder, view));
            holder.addOnClickListener(R.id.ivAvatar);
            holder.setText(R.id.tv_view_count, FormatUtils.formatCount(entity.getView()));
            // The debug label is always set or reset, because a recycled holder may still carry
            // the previous row's text and long-click handler.
            if (CommonFlags.devMode) {
                TextView tvDebugInfo = holder.getView(R.id.debug_info);
                tvDebugInfo.setVisibility(View.VISIBLE);
                tvDebugInfo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AppUtils.copyToClipboard(activity, entity.getDebug_info());
                        ToastUtils.showShort(activity, R.string.copy_successfully);
                        return false;
                    }
                });
                tvDebugInfo.setText(entity.getDebug_info());
            } else {
                TextView tvDebugInfo = holder.getView(R.id.debug_info);
                tvDebugInfo.setVisibility(View.GONE);
                tvDebugInfo.setOnLongClickListener(null);
                tvDebugInfo.setText("");
            }
            // The visibility check below relies on this, so the avatar image is loaded only when
            // the avatar view is shown and an author exists.
            if (!showAvatar) {
                holder.getView(R.id.ivAvatar).setVisibility(View.GONE);
            }
            if (holder.getView(R.id.ivAvatar).getVisibility() == View.VISIBLE && entity.getAuthor() != null) {
                ImageView ivAvatar = holder.getView(R.id.ivAvatar);
                ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(mContext, ivAvatar, entity.getAuthor().getAvatar(), R.color.item_thumb_bg_light);
            }
            // Both shine buttons are set from entity.isIslike() before the like listener is
            // attached.
            bindLikeState(holder, entity);
            ShineButton shineButton = holder.getView(R.id.shineButton);
            ShineButton shineButtonTop = holder.getView(R.id.shineButtonTop);
            // One listener serves both buttons, so toggling either one runs onLikeChanged with
            // references to both, and both can be reverted or re-synced together.
            ShineButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> onLikeChanged(entity, shineButton, shineButtonTop, holder, buttonView, isChecked);
            shineButton.setOnCheckStateChangeListener(listener);
            shineButtonTop.setOnCheckStateChangeListener(listener);
            // A tap anywhere in the like area is forwarded to the main shine button, so it goes
            // through the same toggle path.
            holder.getView(R.id.likeLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shineButton.performClick();
                }
            });
            if (showLikeGuide && holder.getLayoutPosition() == 0 && !SpUtils.getBoolean("SHOW_FEED_IMAGE_LIKE_GUIDE", false)) {
                showLikeGuide = false;
                // The 500 ms delay gives the first row's button time to be laid out before the
                // guide is anchored to it; tapping the guide clicks the shine button.
                shineButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ImageFeedLikeGuidClickView(mContext).show(shineButton, entity, pageName, view -> shineButton.performClick());
                    }
                }, 500);
            }

            bindTags(holder, entity);
            updateMoreState(holder, entity);

            // setGone(id, false) hides the view here: search mode hides the action row, and other
            // modes show it with icons tinted for the theme.
            if (searchMode) {
                holder.setGone(R.id.llOpera, false);
            } else {
                holder.setGone(R.id.llOpera, true);
                shineButton.setBtnColor(lightTheme ? Color.WHITE : iconColor);
                if (shineButton.isChecked()) {
                    shineButton.setSrcCheck(true);
                }
                ImageView ivSticker = holder.getView(R.id.ivSticker);
                ivSticker.setColorFilter(lightTheme ? Color.WHITE : iconColor);
                ImageView ivMore = holder.getView(R.id.ivMore);
                ivMore.setColorFilter(lightTheme ? Color.WHITE : iconColor);
                ivSticker.setOnClickListener(v -> openSticker(entity, v));
                ivMore.setOnClickListener(v -> openMoreMenu(entity, v));
            }
            // The non-compact layout hides the action row even outside search mode, shows the top
            // like button only for "more" items, and removes the item padding.
            if (!compactLayout) {
                holder.setGone(R.id.llOpera, false);
                holder.setGone(R.id.shineButtonTop, !entity.isMoreItem());
                holder.itemView.setPadding(0, 0, 0, 0);
            } else {
                holder.setBackgroundColor(R.id.tvItemId, Color.TRANSPARENT);
            }

            // The "from following" marker is shown only when showFollowing is on and the author
            // reports is_following == 1.
            holder.setGone(R.id.tvFrom, showFollowing && entity.getAuthor() != null && entity.getAuthor().getIs_following() == 1);
        } else if (VideoEntity.isAdType(entity)) {
            AdEntity adEntity = entity.getAdEntity();
            ImageView imageView = holder.getView(R.id.imageView);
            // The ad placeholder always uses the light thumb colour, picked by adapter position
            // rather than layout position.
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(imageView.getContext(), imageView, adEntity.getPicture(), AppUtils.getLightThumbBgColor(holder.getAdapterPosition()));
            imageView.setOnClickListener(view -> openAd(adEntity, view));
            TextView tvAdTitle = holder.getView(R.id.tvTitle);
            tvAdTitle.setText(adEntity.getTitle());
            if (CommonFlags.devMode) {
                holder.setText(R.id.tvItemId, String.format("id{%s}", adEntity.getAdid()));
            } else {
                holder.setText(R.id.tvItemId, "");
            }
        }
    }

    /**
     * Does nothing until setOnItemChildClickListener has been called.
     */
    private void dispatchChildClick(ImageView imageView, BaseViewHolder holder, View view) {
        if (itemChildClickListener != null) {
            itemChildClickListener.onItemChildClick(this, imageView, getItemPosition(holder));
        }
    }

    /**
     * Runs for either shine button. Order matters: the first-like guide report happens even for
     * logged-out users, login is checked before the entity changes, and the equality check stops a
     * repeated callback from counting the same change twice.
     */
    private void onLikeChanged(VideoEntity entity, com.sackcentury.shinebuttonlib.ShineButton shineButton, com.sackcentury.shinebuttonlib.ShineButton shineButtonTop, BaseViewHolder holder, View buttonView, boolean isChecked) {
        if (isChecked) {
            // The first successful like reports the guide conversion once and sets the preference,
            // which also stops the guide from being shown again.
            if (!SpUtils.getBoolean("SHOW_FEED_IMAGE_LIKE_GUIDE", false)) {
                FeedReporter reporter = new FeedReporter();
                reporter.reportImgListGuideSucc(entity, pageName, source, sourceId);
                SpUtils.putBoolean("SHOW_FEED_IMAGE_LIKE_GUIDE", true);
            }
        }

        // 当前未登录
        if (!ServiceLocator.get(UserService.class).isLoggedIn()) {
            // The user service is started with the button's context and pageName, and both buttons
            // are flipped back so the UI does not show a like that was not applied.
            ServiceLocator.get(UserService.class).init(buttonView.getContext(), pageName);
            shineButton.setChecked(!isChecked);
            shineButtonTop.setChecked(!isChecked);
            return;
        }

        // Stops a double count when the state already matches, for example when bindLikeState or
        // the paired button sets the same value again.
        if (entity.isIslike() == isChecked) {
            return;
        }

        entity.setIslike(isChecked);
        // Example: like count 10 with isChecked true gives islike true and count 11, while
        // unchecking gives 9.
        entity.setLike(entity.getLike() + (isChecked ? 1 : -1));
        bindLikeState(holder, entity);

        if (likeListener != null) {
            likeListener.onLike(entity, isChecked);
        }
    }

    private void openSticker(VideoEntity entity, View view) {
        StickerCreateActivity.launch(AppUtils.findActivity(view), entity, pageName);
        new FeedReporter().reportConvertSticker(pageName);
    }

    /**
     * The cast assumes the activity found from the view is a FragmentActivity.
     */
    private void openMoreMenu(VideoEntity entity, View view) {
        ContentMoreMenu contentMoreMenu = new ContentMoreMenu(
                (FragmentActivity) AppUtils.findActivity(view),
                entity, pageTracker, pageInfo);
        contentMoreMenu.show();
    }

    private void openAd(AdEntity adEntity, View view) {
        AdRouter.handleAdClick(AppUtils.findActivity(view), adEntity, pageName);
    }

    /**
     * Rows marked as "more" items show the more frame in place of the like area, and all other
     * rows show the reverse.
     */
    private void updateMoreState(BaseViewHolder holder, VideoEntity entity) {
        if (entity.isMoreItem()) {
            holder.getView(R.id.flMore).setVisibility(View.VISIBLE);
            holder.getView(R.id.likeLayout).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.flMore).setVisibility(View.GONE);
            holder.getView(R.id.likeLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tags are shown only in search mode and only when the entity has any; at most the first two
     * become views.
     */
    private void bindTags(BaseViewHolder holder, VideoEntity entity) {
        if (!searchMode) {
            holder.setGone(R.id.flexbox, false);
            return;
        }

        if (entity.getNtags() == null || entity.getNtags().isEmpty()) {
            holder.setGone(R.id.flexbox, false);
        } else {
            holder.setGone(R.id.flexbox, true);
            FlexboxLayout flexboxLayout = holder.getView(R.id.flexbox);
            // Cleared first because a recycled holder still holds the previous row's tag views.
            flexboxLayout.removeAllViews();

            for (int i = 0; i < entity.getNtags().size() && i < 2; i++) {
                TagChildEntity tag = entity.getNtags().get(i);
                View view = createTagView(flexboxLayout.getContext(), tag, entity, keyword);
                flexboxLayout.addView(view);
            }
        }
    }

    /**
     * Builds a single-line, ellipsized tag label in which the search keyword is highlighted in
     * red, with a leading label icon.
     */
    private View createTagView(Context context, TagChildEntity tag, VideoEntity entity, String keyword) {
        TextView tvTag = new TextView(context);
        tvTag.setText(WordUtil.highlightKeyword(context, R.color.red, tag.getTag(), keyword));
        tvTag.setSingleLine();
        tvTag.setLines(1);
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTag.setTextColor(context.getResources().getColor(R.color.base_color_accent));
        tvTag.setCompoundDrawablePadding(ScreenUtil.dpToPx(context, 5));
        tvTag.setGravity(Gravity.CENTER);
        tvTag.setEllipsize(TextUtils.TruncateAt.END);
        tvTag.setIncludeFontPadding(false);
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_search_label);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its intrinsic size.
        drawable.setBounds(0,
                0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        tvTag.setCompoundDrawables(drawable, null, null, null);
        tvTag.setOnClickListener(v -> onTagClick(entity, tag, v));
        return tvTag;
    }

    /**
     * Opens the topic page with the entity's language (null if there is no entity), then reports
     * the click with the stored source and sourceId.
     */
    private void onTagClick(VideoEntity entity, TagChildEntity tag, View view) {
        String lang = entity != null ? entity.getLang() : null;
        TopicHomeFragment.openTopicHomeWithReferer(view.getContext(), tag, lang, pageName);
        FeedReporter reporter = new FeedReporter();
        reporter.reportTagClickForEntity(entity, tag, new StatKeyProvider() {
            @Override
            public String getSource() {
                return source;
            }

            @Override
            public String getSourceId() {
                return sourceId;
            }

            @Override
            public String getPageName() {
                return pageName;
            }
        }, "other");
    }

    /**
     * Sets both shine buttons from entity.isIslike() so they stay in step; onLikeChanged calls it
     * again after changing the entity.
     */
    private void bindLikeState(BaseViewHolder holder, VideoEntity entity) {
        com.sackcentury.shinebuttonlib.ShineButton shineButton = holder.getView(R.id.shineButton);
        shineButton.setChecked(entity.isIslike());
        com.sackcentury.shinebuttonlib.ShineButton shineButtonTop = holder.getView(R.id.shineButtonTop);
        shineButtonTop.setChecked(entity.isIslike());
    }

    /**
     * Converts a layout position into a data index by subtracting header rows: with 1 header,
     * layout position 3 gives 2. Any position inside the headers maps to 0.
     */
    private int getItemPosition(BaseViewHolder holder) {
        if (holder.getLayoutPosition() >= getHeaderLayoutCount()) {
            return holder.getLayoutPosition() - getHeaderLayoutCount();
        } else {
            return 0;
        }
    }

    @Override
    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        super.setOnItemChildClickListener(listener);
        itemChildClickListener = listener;
    }

    /**
     * Called after the entity's like flag and count are updated, and only when the user is logged
     * in and the state actually changed.
     */
    public interface OnLikeListener {
        void onLike(VideoEntity entity, boolean isLike);
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }
}
