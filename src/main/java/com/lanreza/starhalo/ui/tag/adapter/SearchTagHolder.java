/*
 * Binds one tag row in search results and handles its click in two ways. A normal tag either opens
 * the topic home page or posts a TagEvent on LiveEventBus, depending on the openDetail flag set by
 * create, then sends two click reports. A create item instead asks the server to create the topic
 * under a progress dialog and, on success, opens it through the same openTag path with the new
 * hash. bind must run before any click, since both paths read the entity and source it stores.
 */
package com.lanreza.starhalo.ui.tag.adapter;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.dialog.DialogFactory;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TopicCreateEntity;
import com.lanreza.starhalo.topic.TopicRepository;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.ui.tag.event.TagEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchTagHolder extends BaseViewHolder {
    private TagCardHost host;
    /**
     * Only create sets this; a holder built directly through the constructor keeps false and posts
     * a TagEvent on click.
     */
    private boolean openDetail;
    private TagChildEntity tagEntity;
    private String source;

    public static SearchTagHolder create(ViewGroup parent, TagCardHost host, boolean openDetail) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_tag_item, parent, false);
        SearchTagHolder holder = new SearchTagHolder(view, host);
        holder.openDetail = openDetail;
        return holder;
    }

    public SearchTagHolder(View itemView, TagCardHost host) {
        super(itemView);
        this.host = host;
        itemView.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View v) {
        // Decided on the entity bound last, so a recycled row follows its current data.
        if (tagEntity.isCreateItem()) {
            createTopic();
        } else {
            openTag();
        }
    }

    private void openTag() {
        if (openDetail) {
            // Builds a fresh entity with only the sizes, tag, hash and language copied, so the
            // topic page gets a new instance rather than the bound one; getTaghash feeds
            // setTag_hash.
            TagChildEntity entity = new TagChildEntity();
            entity.setPicture_size(tagEntity.getPicture_size());
            entity.setMoment_size(tagEntity.getMoment_size());
            entity.setVideo_size(tagEntity.getVideo_size());
            entity.setTag(tagEntity.getTag());
            entity.setTag_hash(tagEntity.getTaghash());
            entity.setLang(tagEntity.getLang());
            TopicHomeFragment.openTopicHome(itemView.getContext(), entity, host.getStatKeyProvider().getReferer());
        } else {
            LiveEventBus.get().with("TagClickEvent", TagEvent.class)
                    .setValue(new TagEvent(tagEntity.getTag(), tagEntity.getTaghash(), tagEntity.getTag_en(), "search"));
        }
        //上报tag点击事件
        new FeedReporter().reportTagClick("", host.getStatKeyProvider().getTopTab(), host.getStatKeyProvider().getBotTab(),
                host.getStatKeyProvider().getReferer(), tagEntity.getTaghash(), tagEntity.getTag(), "result");
        // source is the value given to bind; SearchTagCardHolder passes the search keyword there.
        new FeedReporter().reportSearchResultClick("tag", source, tagEntity.getTaghash(), host.getStatKeyProvider().getReferer());
    }

    private void createTopic() {
        // Repeats the create-item test so the method does nothing for normal tags or an empty
        // name, before any dialog is shown.
        if (!tagEntity.isCreateItem() || TextUtils.isEmpty(tagEntity.getTag())) {
            return;
        }
        Dialog dialog = new DialogFactory().create(itemView.getContext(), null);
        // Captured because the holder may be rebound to another entity while the request is in
        // flight.
        final TagChildEntity target = tagEntity;
        // The dialog is shown before the request and dismissed in both callbacks, so it closes on
        // success, server error and network failure.
        dialog.show();
        TopicRepository.instance.createTopic(tagEntity.getTag().trim(), new Callback<BaseRequestEntity<TopicCreateEntity>>() {
            @Override
            public void onResponse(Call<BaseRequestEntity<TopicCreateEntity>> call, Response<BaseRequestEntity<TopicCreateEntity>> response) {
                dialog.dismiss();
                // HTTP failure or an empty body shows the generic load-failed toast; a well-formed
                // body with a failed flag or no data falls to the server message below.
                if (!response.isSuccessful() || null == response.body()) {
                    ToastUtils.showShortAsync(R.string.load_failed);
                    return;
                }
                TopicCreateEntity entity = response.body().getData();
                if (response.body().isSuccess() && entity != null) {
                    target.setTag_hash(entity.getTag_hash());
                    // Both hash fields get the new value; openTag reads it through getTaghash.
                    target.setTaghash(entity.getTag_hash());
                    //打开TAG话题页
                    TagChildEntity current = tagEntity;
                    // openTag reads the tagEntity field, so it is pointed at the captured target
                    // for the call and restored in finally, leaving a rebound row on its own
                    // entity even if openTag throws.
                    tagEntity = target;
                    try {
                        openTag();
                    } finally {
                        tagEntity = current;
                    }
                } else {
                    ToastUtils.showShortAsync(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseRequestEntity<TopicCreateEntity>> call, Throwable t) {
                dialog.dismiss();
                ToastUtils.showShortAsync(R.string.load_failed);
            }
        });
        // Sent right after the request is started, so it counts every create tap whatever the
        // server answers.
        EventLogger.event("topic_create_click")
                .addParam("item_name", tagEntity.getTag().trim())
                .addParam("referer", host.getStatKeyProvider().getReferer())
                .send();
    }

    public void bind(TagChildEntity entity, String source) {
        this.tagEntity = entity;
        this.source = source;
        setText(R.id.tvTagName, entity.getTag());
        // A create item shows the new-topic string where other tags show their view count, and its
        // view label is hidden.
        setText(R.id.tvViewCount, entity.isCreateItem() ? itemView.getContext().getString(R.string.new_topic) : entity.getView_alias());
        setGone(R.id.tvViewLabel, !entity.isCreateItem());
        ImageView ivCover = getView(R.id.ivTagCover);
        // Without an image URL the default cover is set directly; with one, the same drawable
        // serves as the placeholder.
        if (!TextUtils.isEmpty(entity.getImg())) {
            ImageLoaderHolder.getInstance().getLoader()
                    .displayPlaceholder(ivCover.getContext(), ivCover, entity.getImg(), R.drawable.icon_tag_default_cover);
        } else {
            ivCover.setImageResource(R.drawable.icon_tag_default_cover);
        }
    }
}
