/*
 * Text view for a post title. It shows either the post's rich HTML title, parsed into spans, or a
 * plain title preceded by clickable "#tag" spans; poll posts get an icon at the front. Article
 * posts, and text posts that are not full-text, hide the view. When an expand view is passed, the
 * title is cut to 2 lines (7 for full-text posts) if it is longer, and the expand view is shown;
 * tapping it removes the limit and hides itself. Tag taps go from TagSpan to the listener that
 * setupData installs, which opens the topic page and reports the click.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixnobex.library.base.widget.textview.QMUISpanTouchFixTextView;
import com.ixnobex.library.base.widget.textview.span.ColorClickableSpan;
import com.ixnobex.library.base.widget.textview.span.MarginImageSpan;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.ui.upload.richtext.RichTextHelper;
import com.lanreza.starhalo.ui.upload.richtext.WltagSpan;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;

public class PostTitleView extends QMUISpanTouchFixTextView {

    /**
     * Placeholder text inserted at index 0 and covered by the poll icon span.
     */
    private static final String POLL_PLACEHOLDER_STRING = "[poll]";
    private int maxLineCount = 2;
    private TagClickListener tagClickListener;


    public PostTitleView(Context context) {
        super(context);
        initView();
    }

    public PostTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PostTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        setMovementMethodDefault();
    }


    /**
     * The expand view is hidden up front, and only updateLines shows it again. An early return
     * therefore always leaves it hidden.
     */
    public void setupData(PostEntity post, String from, final View expandTextView){
        if (expandTextView != null) {
            expandTextView.setVisibility(GONE);
        }
        if (post == null) {
            return;
        }
        if ("article".equals(post.getSubCtype())
                || ("text".equals(post.getSubCtype()) && !PostEntity.isFullTextType(post))) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(post.getRich_title())) {
            // Newlines become spaces before parsing. On this path, tag spans come from the
            // RichTextHelper tag handler, so tagClickListener is not set.
            Spanned charSequence = RichTextHelper.parseHtml(post.getRich_title().replace("\n", " "), RichTextHelper.createTagHandler(getContext(), from));
            if (PostEntity.isPollType(post)) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
                addPollLabel(spannableStringBuilder);
                setText(spannableStringBuilder);
            } else {
                setText(charSequence);
            }
        } else {
            // Plain path: a null title goes through as null and is handled with the tags. The
            // listener installed here is what TagSpan calls.
            setupData(post.getTitle() != null ? post.getTitle().replace("\n", " ") : null, post);
            setTagClickListener(tagEntity -> {
                TopicHomeFragment.openTopicHomeWithReferer(getContext(), tagEntity, post.getLang(), from);
                FeedReporter reporter = new FeedReporter();
                reporter.reportTagClickFromSource(post, tagEntity,from, "other");
            });
        }
        // Full-text posts allow 7 lines before cutting; all other posts allow 2.
        maxLineCount = PostEntity.isFullTextType(post) ? 7 : 2;
        if (expandTextView == null) {
            return;
        }
        // getLineCount needs a layout. A zero width means the view has not been laid out yet, so
        // the check waits for the next global layout, and the listener removes itself so it runs
        // only once.
        if (getWidth() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateLines(expandTextView);
                }
            });
        } else {
            updateLines(expandTextView);
        }
    }

    /**
     * For example, 5 lines with a limit of 2 cut the text to 2 lines and show the expand view.
     * Otherwise the limit is lifted. The click listener is attached in both cases, but the expand
     * view is only visible when the text is cut.
     */
    private void updateLines(View expandTextView) {
        if (getLineCount() > maxLineCount) {
            setMaxLines(maxLineCount);
            expandTextView.setVisibility(View.VISIBLE);
        } else {
            setMaxLines(Integer.MAX_VALUE);
        }
        expandTextView.setOnClickListener(onClickListener);
    }

    private OnClickListener onClickListener = v -> {
        setMaxLines(Integer.MAX_VALUE);
        v.setVisibility(GONE);
    };

    /**
     * Tags come first, then the title. For example, tags "a" and "b" with title "hi" give "#a  #b
     * hi". Empty tags are skipped, and when there is neither a title nor a tag, the text is
     * cleared and the view hidden.
     */
    private void setupData(String title, PostEntity postEntity){
        List<TagChildEntity> ntags = postEntity.getNtags();
        if(TextUtils.isEmpty(title) && (ntags == null || ntags.size() == 0)) {
            setText("");
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if(ntags != null) {
                for (TagChildEntity entity : ntags) {
                    String tag = entity.getTag();
                    if(TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    tag = "#" + tag;
                    SpannableString ss = new SpannableString(tag);
                    ss.setSpan(new TagSpan(entity), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(ss);
                    ssb.append("  ");
                }
            }
            if(!TextUtils.isEmpty(title)) {
                ssb.append(title);
            }
            if (PostEntity.isPollType(postEntity)) {
                addPollLabel(ssb);
            }
            setText(ssb);
        }
    }

    /**
     * The icon replaces the inserted placeholder characters. Bounds are set to the drawable's
     * intrinsic size so the span has a size to draw at.
     */
    private void addPollLabel(SpannableStringBuilder spannableStringBuilder){
        spannableStringBuilder.insert(0, POLL_PLACEHOLDER_STRING);
        Drawable d = getResources().getDrawable(R.drawable.feed_icon_poll);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        MarginImageSpan marginImageSpan = new MarginImageSpan(d, -100, 0, ScreenUtil.dpToPx(getContext(), 6.0F));
        if (spannableStringBuilder.length() >= POLL_PLACEHOLDER_STRING.length()) {
            spannableStringBuilder.setSpan(marginImageSpan, 0, POLL_PLACEHOLDER_STRING
                    .length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private void setTagClickListener(TagClickListener listener){
        tagClickListener = listener;
    }

    /**
     * Ignores every scroll request, so the text always stays at its origin.
     */
    @Override
    public void scrollTo(int x, int y) {

    }


    /**
     * Tag span whose colours all come from the default tag style. A tap forwards its tag to the
     * current tagClickListener and does nothing when none is set.
     */
    private class TagSpan extends ColorClickableSpan {

        private TagChildEntity tagEntity;


        public TagSpan(TagChildEntity entity){
            super(RichTextHelper.getDefaultTagStyle().getColor(), RichTextHelper.getDefaultTagStyle().getColor(), 0, WltagSpan.withAlpha(RichTextHelper.getDefaultTagStyle().getColor()));
            tagEntity = entity;
        }

        @Override
        public void onSpanClicked(View view) {
            if (tagClickListener != null){
                tagClickListener.onTagClick(tagEntity);
            }
        }
    }

    public interface TagClickListener {
        void onTagClick(TagChildEntity tagEntity);
    }
}
