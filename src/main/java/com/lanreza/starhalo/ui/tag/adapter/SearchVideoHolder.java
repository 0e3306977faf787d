/*
 * Binds one video row in search results: cover, duration, view count, keyword-highlighted title
 * and author, optional debug text, and an optional row of tappable tag chips. The two factories
 * differ only in whether tags are shown, and both attach the cover listener after construction.
 * Cover loads use a Glide listener to reveal a shadow overlay once the image is ready. The tag row
 * is filled greedily until a chip no longer fits the available width, and whether it ends up
 * visible sets how many lines the title may use.
 */
package com.lanreza.starhalo.ui.tag.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.WordUtil;

/**
 *  搜索结果适配器
 */
public class SearchVideoHolder extends BaseViewHolder {

    /**
     * The view passed to CoverClickListener, resolved once in the constructor.
     */
    private ImageView coverView;
    private VideoEntity video;
    private FeedReporter reporter;
    private StatKeyProvider statKeyProvider;
    /**
     * Set only by the factories; when null, row taps do nothing.
     */
    private CoverClickListener listener;
    private boolean showTags;

    public static SearchVideoHolder createWithoutTags(ViewGroup parent, FeedReporter reporter, StatKeyProvider statKeyProvider, CoverClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_video, parent, false);
        SearchVideoHolder holder = new SearchVideoHolder(view, reporter, statKeyProvider, false);
        holder.listener = listener;
        return holder;
    }

    public static SearchVideoHolder create(ViewGroup parent, FeedReporter reporter, StatKeyProvider statKeyProvider, CoverClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_video, parent, false);
        SearchVideoHolder holder = new SearchVideoHolder(view, reporter, statKeyProvider, true);
        holder.listener = listener;
        return holder;
    }

    public SearchVideoHolder(View itemView, FeedReporter reporter, StatKeyProvider statKeyProvider, boolean showTags) {
        super(itemView);
        this.reporter = reporter;
        this.statKeyProvider = statKeyProvider;
        this.showTags = showTags;
        coverView = getView(R.id.ivCover);
        // The whole row, not just the cover, triggers the cover callback, which receives the video
        // from the latest bind.
        itemView.setOnClickListener(this::onCoverClick);
    }

    private void onCoverClick(View view) {
        if (listener != null) {
            listener.onCoverClick(coverView, video);
        }
    }

    public void bind(VideoEntity video, String keyword) {
        this.video = video;

        // Hidden up front so a recycled row does not show the previous shadow before its new cover
        // loads.
        setVisible(R.id.vShadow, false);
        setTag(R.id.vShadow, video.getImg());

        RequestOptions requestOptions = RequestOptions.noTransformation()
                .placeholder(AppUtils.getLightThumbBgColor(getLayoutPosition()));
        if (CommonFlags.flagTwo) {
            requestOptions.format(DecodeFormat.PREFER_ARGB_8888);
        } else {
            requestOptions.format(DecodeFormat.PREFER_RGB_565);
        }

        ImageLoaderHolder.getInstance()
                .getLoader()
                .display(coverView.getContext(), coverView, video.getImg(), null, requestOptions, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, and the shadow stays
                        // hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Compares against the image URL of the video given to this bind;
                        // returning false lets Glide still place the resource into the view as
                        // usual.
                        if (video.getImg() != null && video.getImg().equals(model)) {
                            setVisible(R.id.vShadow, true);
                        }
                        return false;
                    }
                });

        setText(R.id.tvDuration, FormatUtils.formatDuration(video.getDuration()));
        setText(R.id.tvTitle, WordUtil.highlightKeyword(itemView.getContext(), R.color.red,video.getTitle(),keyword));
        setText(R.id.tvViewCount, FormatUtils.formatCount(video.getView()));
        // A missing author is shown as an empty, unhighlighted name.
        String authorName = video.getAuthor() == null ? "" : video.getAuthor().getNickname();
        setText(R.id.tvName, WordUtil.highlightKeyword(itemView.getContext(), R.color.red,authorName,keyword));


        // Debug mode shows the video's debug text and lets a long press copy it; returning false
        // from onLongClick leaves the event unconsumed.
        if (CommonFlags.flagOne) {
            TextView debugView = getView(R.id.debug_info);
            debugView.setText(video.getDebug_info());
            debugView.setVisibility(View.VISIBLE);
            debugView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context context = itemView.getContext();
                    AppUtils.copyToClipboard(context, video.getDebug_info());
                    ToastUtils.showShort(context, R.string.copy_successfully);
                    return false;
                }
            });
        } else {
            // Clears text, visibility and listener so a recycled row that once showed debug data
            // carries none of it.
            TextView debugView = getView(R.id.debug_info);
            debugView.setText("");
            debugView.setVisibility(View.GONE);
            debugView.setOnLongClickListener(null);
        }

        FlexboxLayout flexboxLayout = getView(R.id.flexbox);
        // Chips are drawn only for holders created with showTags and a non-empty list; otherwise
        // the flexbox is hidden without clearing its old children.
        if (showTags && video.getNtags() != null && !video.getNtags().isEmpty()) {
            flexboxLayout.removeAllViews();
            int width = flexboxLayout.getLayoutParams().width;
            // A non-positive width means MATCH_PARENT or WRAP_CONTENT rather than pixels, so a
            // fixed 204dp budget is used instead.
            if (width <= 0) {
                width = ScreenUtil.dpToPx(itemView.getContext(), 204);
            }
            for (int i = 0; i < video.getNtags().size(); i++) {
                TagChildEntity tag = video.getNtags().get(i);
                View tagView = createTagView(flexboxLayout.getContext(), tag, video, keyword);
                // measure(0, 0) passes UNSPECIFIED specs, giving the chip's natural single-line
                // width.
                tagView.measure(0, 0);
                // Stops at the first chip that does not strictly fit, so later shorter tags are
                // skipped. At density 2: the budget is 408px, a 150px chip leaves 408 - (150 + 16)
                // = 242, then a 250px chip ends the loop.
                if (width <= tagView.getMeasuredWidth()) {
                    break;
                }
                flexboxLayout.addView(tagView);
                width = width - (tagView.getMeasuredWidth() + ScreenUtil.dpToPx(itemView.getContext(), 8));
            }
            flexboxLayout.setVisibility(View.VISIBLE);
        } else {
            flexboxLayout.setVisibility(View.GONE);
        }

        TextView tvTitle = getView(R.id.tvTitle);
        // Two title lines when the tag row is visible, three otherwise.
        tvTitle.setMaxLines(flexboxLayout.getVisibility() == View.VISIBLE ? 2 : 3);
        
        // GIF items show the GIF badge and hide the view count and duration.
        setVisible(R.id.ivGif,VideoEntity.isGifType(video));
        setVisible(R.id.tvViewCount,!VideoEntity.isGifType(video));
        setVisible(R.id.tvDuration,!VideoEntity.isGifType(video));

    }

    private View createTagView(Context context, TagChildEntity tag, VideoEntity video,String keyword) {
        TextView textView = new TextView(context);
        textView.setText(WordUtil.highlightKeyword(itemView.getContext(), R.color.red,tag.getTag(),keyword));

        textView.setSingleLine();
        textView.setLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(context.getResources().getColor(R.color.base_color_accent));
        textView.setCompoundDrawablePadding(ScreenUtil.dpToPx(context, 4));
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_detail_tag);
        // setCompoundDrawables draws nothing without bounds, so they are set to the intrinsic size
        // first; the relative variant, from API 17, puts the icon on the start side in RTL
        // layouts.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelative(drawable, null, null, null);
        } else {
            textView.setCompoundDrawables(drawable, null, null, null);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        // Each chip opens the topic home for its own tag and reports the click with the source
        // "other".
        textView.setOnClickListener(v -> onTagClick(tag, video, v));
        return textView;

    }

    //打开 tag详情页
    private void onTagClick(TagChildEntity tag, VideoEntity video, View v) {
        TopicHomeFragment.openTopicHome(v.getContext(), tag, statKeyProvider.getReferer());
        reporter.reportTagClickForEntity(video, tag, statKeyProvider, "other");
    }

    /**
     * Implemented by the owner to handle row taps; receives the cover view and the bound video.
     */
    public interface CoverClickListener {
        void onCoverClick(View coverView, VideoEntity video);
    }
}
