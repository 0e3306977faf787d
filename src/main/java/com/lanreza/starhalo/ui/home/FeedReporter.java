/*
 * Turns user actions across feed lists, detail pages, uploads, profiles, topics, location prompts
 * and ad slots into named analytics events, each a set of string parameters such as item_id,
 * referer, top_tab and bot_tab. Most single-item methods take the tab context from a
 * StatKeyProvider and the item fields from a BaseContentEntity, join the item's tags into comma
 * lists, and return without sending when either argument is null. The list-show methods treat a
 * caller-owned set as a buffer: they turn its new entries into one event whose fields are
 * '^'-separated, and empty the set once that event is sent. Upload events read the current upload
 * path and tag from static fields on StartUploadEvent when they are sent.
 */
package com.lanreza.starhalo.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.entity.AdEntity;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.StartUploadEvent;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds analytics events and sends them through EventLogger, and some of them also to
 * AppsFlyer. No method keeps per-instance state. The two dedupe sets are static, so every
 * FeedReporter shares them.
 */
public class FeedReporter {

    /**
     * Entities already counted by video_list_show, compared with the entity's equals and hashCode.
     * The set is cleared as soon as it holds more than 100 entries, so it only holds a recent
     * window and not a full history.
     */
    private static HashSet<BaseContentEntity> recentShown = new HashSet<>(); // item去重
    /**
     * Same role as recentShown but used only by video_list_show_all, so the two events filter on
     * their own: an item counted by one event is still counted the first time the other sees it.
     */
    private static HashSet<BaseContentEntity> recentShownAll = new HashSet<>(); // item去重

    /**
     * Returns the item's English tag names joined by commas, for example tags named funny and cats
     * give "funny,cats". A null or empty tag list gives "". A null name is written as the text
     * "null", because StringBuffer.append does that with a null String.
     */
    private static String joinTagNames(BaseContentEntity entity) {
        List<TagChildEntity> list = entity.getNtags();
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer top = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String result = list.get(i).getTag_en();
            top.append(result);
            // The comma goes only between entries, so a single tag gives just its name and the
            // result never ends with a comma.
            if (i != list.size() - 1) {
                top.append(",");
            }
        }
        return top.toString();
    }

    /**
     * Same join as joinTagNames but over tag hashes. Both walk the same list in the same order, so
     * the nth entry of tag_id and the nth entry of tag_name describe the same tag.
     */
    private static String joinTagHashes(BaseContentEntity entity) {
        List<TagChildEntity> list = entity.getNtags();
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer top = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String result = list.get(i).getTag_hash();
            top.append(result);
            if (i != list.size() - 1) {
                top.append(",");
            }
        }
        return top.toString();
    }

    /**
     * Passes addSource as false, so the event always carries an empty item_src.
     */
    public void reportVideoListShow(HashSet<BaseContentEntity> contentEntityList, StatKeyProvider channelTabResp) {
        reportVideoListShowWithSource(contentEntityList, channelTabResp, false);
    }

    /**
     * Builds one video_list_show event from the set's entities that this event has not counted
     * recently. Each field lists one value per counted item, '^'-separated, in the HashSet's
     * iteration order, which need not match the order the items were added. Within one item,
     * several tags are comma-joined inside that item's slot of tag_id and tag_name.
     */
    public void reportVideoListShowWithSource(HashSet<BaseContentEntity> contentEntityList, StatKeyProvider channelTabResp, boolean addSource) {
        // A null or empty set sends nothing and leaves the caller's set as it was.
        if(contentEntityList == null || contentEntityList.isEmpty()) {
            return;
        }
        StringBuffer atag = new StringBuffer();
        StringBuffer itemId = new StringBuffer();
        StringBuffer itemType = new StringBuffer();
        StringBuffer tagId = new StringBuffer();
        StringBuffer tagName = new StringBuffer();
        StringBuffer itemSrc = new StringBuffer();
        int i = 0;
        for (BaseContentEntity entity : contentEntityList) {
            // Null elements are neither recorded as seen nor counted.
            if(entity == null) {
                continue;
            }
            // An entity equal to one counted earlier is skipped without sending. Because
            // recentShown is static, this holds across calls and across separate FeedReporter
            // objects.
            if (!recentShown.contains(entity)) {
                recentShown.add(entity);

                // Ad items are added to recentShown before being skipped, so later calls ignore
                // them too. They never reach the counter or the size check below, so an ad can
                // push the set past 100 without clearing it until the next new non-ad item
                // arrives.
                if (VideoEntity.isAdType(entity)) {
                    continue;
                }

                // Each of the five main buffers receives this item's value and then one '^' below.
                // This keeps their slots aligned: the kth slot of atag, item_id, item_type, tag_id
                // and tag_name all belong to the same item.
                atag.append(entity.getAbTag());
                itemId.append(entity.getItemId());
                itemType.append(entity.getSubCtype());
                // An item with no tags appends nothing here, so its slot is empty. For example,
                // items tagged [a,b] and then none give "a,b^^" before trimming and "a,b^" after.
                appendTagHashes(entity.getNtags(), tagId);
                appendTagNames(entity.getNtags(), tagName);

                // Every counted item ends its slot with '^', including the last one. The trailing
                // separator is cut off after the loop.
                atag.append('^');
                itemId.append('^');
                itemType.append('^');
                tagId.append('^');
                tagName.append('^');

                // item_src values are collected for every PostEntity whatever addSource says.
                // addSource only decides whether they are sent. Non-post items add no slot here,
                // so item_src can list fewer entries than total_num.
                if(entity instanceof PostEntity) {
                    PostEntity postEntity = (PostEntity) entity;
                    itemSrc.append(AppUtils.getDistanceType(postEntity.getDistance(), postEntity.getCity()));
                    itemSrc.append('^');
                }

                // i counts only new, non-null, non-ad items and is sent as total_num.
                i++;

                // The check runs right after an add. When the 101st remembered entity arrives, the
                // whole set is emptied, and any entity seen before that point can be reported
                // again.
                if (recentShown.size() > 100) {// 清空缓存
                    recentShown.clear();
                }
            }
        }
        // When no item was counted (all null, already seen or ads), the method returns before
        // sending and without clearing the caller's set, so those entries are still there on the
        // next call.
        if (itemId.length() == 0) {
            return;
        }
        // Cuts the single trailing '^' from each buffer. This cannot fail here: a non-empty itemId
        // means at least one item was counted, and each counted item put a '^' into all five
        // buffers.
        String atag_str = atag.substring(0, atag.length() - 1);
        String itemId_str = itemId.substring(0, itemId.length() - 1);
        String itemType_str = itemType.substring(0, itemType.length() - 1);
        String tagId_str = tagId.substring(0, tagId.length() - 1);
        String tagName_str = tagName.substring(0, tagName.length() - 1);
        // item_src stays "" unless addSource is true and at least one PostEntity was counted. The
        // length check keeps substring away from an empty buffer.
        String itemSrc_str = "";
        if(addSource && itemSrc.length() > 0) {
            itemSrc_str = itemSrc.substring(0, itemSrc.length() - 1);
        }

        // channelTabResp is read here without a null check, so this method requires a non-null
        // provider whenever the set yields at least one counted item.
        EventLogger.event("video_list_show")
                .addParam("total_num", String.valueOf(i))
                .addParam("atag", atag_str)
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_id", itemId_str)
                .addParam("item_type", itemType_str)
                .addParam("tag_id", tagId_str)
                .addParam("tag_name", tagName_str)
                .addParam("item_src", itemSrc_str)
                .send();
        // Runs only after a send. It empties the caller's own set, so the next call reports only
        // entries added after this one.
        contentEntityList.clear();
    }

    /**
     * Passes addSource as false, so item_src is sent empty.
     */
    public void reportVideoListShowAll(HashSet<BaseContentEntity> contentEntityList, StatKeyProvider channelTabResp) {
        reportVideoListShowAllWithSource(contentEntityList, channelTabResp, false);
    }

    /**
     * Works like reportVideoListShowWithSource but uses its own recentShownAll set and sends
     * video_list_show_all. Ad items each trigger a separate feed_operation_show event and are left
     * out of the batch. Items from Facebook trigger feed_fb_show and are still counted in the
     * batch.
     */
    public void reportVideoListShowAllWithSource(HashSet<BaseContentEntity> contentEntityList, StatKeyProvider channelTabResp, boolean addSource) {
        if(contentEntityList == null || contentEntityList.isEmpty()) {
            return;
        }
        StringBuffer atag = new StringBuffer();
        StringBuffer itemId = new StringBuffer();
        StringBuffer itemType = new StringBuffer();
        StringBuffer tagId = new StringBuffer();
        StringBuffer tagName = new StringBuffer();
        StringBuffer itemSrc = new StringBuffer();
        int i = 0;
        for (BaseContentEntity entity : contentEntityList) {
            if(entity == null) {
                continue;
            }
            // The dedupe check runs before the ad and Facebook events below, so those events also
            // fire only once per entity until recentShownAll is cleared.
            if (!recentShownAll.contains(entity)) {
                recentShownAll.add(entity);

                // The cast relies on isAdType being true only for VideoEntity objects. The ad's
                // own entity and the provider's referer are passed on to reportFeedOperationShow.
                if (VideoEntity.isAdType(entity)) {
                    VideoEntity videoEntity = (VideoEntity) entity;
                    reportFeedOperationShow(channelTabResp.getReferer(), videoEntity.getAdEntity());
                    continue;
                } else if (entity.isFromFb()) {
                    reportFeedFbShow(entity, channelTabResp.getReferer());
                }

                atag.append(entity.getAbTag());
                itemId.append(entity.getItemId());
                itemType.append(entity.getSubCtype());
                appendTagHashes(entity.getNtags(), tagId);
                appendTagNames(entity.getNtags(), tagName);

                atag.append('^');
                itemId.append('^');
                itemType.append('^');
                tagId.append('^');
                tagName.append('^');

                // Unlike the video_list_show method, item_src is filled only when addSource is
                // true, so when it is false the buffer stays empty and the trim below is skipped.
                if(addSource && entity instanceof PostEntity) {
                    PostEntity postEntity = (PostEntity) entity;
                    itemSrc.append(AppUtils.getDistanceType(postEntity.getDistance(), postEntity.getCity()));
                    itemSrc.append('^');
                }

                i++;

                // Same window rule as in the video_list_show method: more than 100 remembered
                // entities empties recentShownAll at once.
                if (recentShownAll.size() > 100) {// 清空缓存
                    recentShownAll.clear();
                }
            }
        }
        // Nothing new to batch, so the method returns without sending and keeps the caller's
        // entries. Any ad or Facebook events fired in the loop have already been sent at this
        // point.
        if (itemId.length() == 0) {
            return;
        }

        // Each buffer holds at least one '^' once itemId is non-empty, so removing the last
        // character is always in range.
        String atag_str = atag.substring(0, atag.length() - 1);
        String itemId_str = itemId.substring(0, itemId.length() - 1);
        String itemType_str = itemType.substring(0, itemType.length() - 1);
        String tagId_str = tagId.substring(0, tagId.length() - 1);
        String tagName_str = tagName.substring(0, tagName.length() - 1);
        String itemSrc_str = "";
        if(addSource && itemSrc.length() > 0) {
            itemSrc_str = itemSrc.substring(0, itemSrc.length() - 1);
        }
        // channelTabResp is dereferenced with no null check here and in the ad and Facebook
        // branches above, so callers must supply a provider.
        EventLogger.event("video_list_show_all")
                .addParam("total_num", String.valueOf(i))
                .addParam("atag", atag_str)
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_id", itemId_str)
                .addParam("item_type", itemType_str)
                .addParam("tag_id", tagId_str)
                .addParam("tag_name", tagName_str)
                .addParam("item_src", itemSrc_str)
                .send();
        // Empties the caller's set only on the path that sent the batched event.
        contentEntityList.clear();
    }

    /**
     * Appends tag names into the caller's buffer, comma-separated, with no separator before the
     * first or after the last name. A null or empty list appends nothing, which leaves an empty
     * slot between the '^' marks the caller adds.
     */
    private void appendTagNames(List<TagChildEntity> tagList, StringBuffer tagName) {
        if (null == tagList || tagList.isEmpty()) {
            return;
        }
        for (int i = 0; i < tagList.size(); i++) {
            String value = tagList.get(i).getTag_en();
            tagName.append(value);
            if (i != tagList.size() - 1) {
                tagName.append(',');
            }
        }
    }

    /**
     * Same as appendTagNames but with tag hashes, which feed tag_id. Keep the two loops in the
     * same order so names and hashes stay paired.
     */
    private void appendTagHashes(List<TagChildEntity> tagList, StringBuffer tagIds) {
        if (null == tagList || tagList.isEmpty()) {
            return;
        }
        for (int i = 0; i < tagList.size(); i++) {
            String value = tagList.get(i).getTag_hash();
            tagIds.append(value);
            if (i != tagList.size() - 1) {
                tagIds.append(',');
            }
        }
    }

    /**
     * action_type is "slide" when clickOrSlide is true and "click" otherwise. item_fmt is
     * "recommend" or "normal" depending on isRecommend.
     */
    public void reportVideoListClick(BaseContentEntity entity, boolean clickOrSlide, StatKeyProvider channelTabResp) {
        if(channelTabResp == null || entity == null) {
            return;
        }
        EventBuilder builder = EventLogger.event("video_list_click")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("action_type", clickOrSlide ? "slide" : "click")
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal");
        // vid_time and vid_size are added only when the entity has a resource item; otherwise the
        // event goes out without those keys.
        if(entity.getResourceItem() != null) {
            builder.addParam("vid_time", String.valueOf(entity.getResourceItem().getVideoDuration()))
                    .addParam("vid_size", String.valueOf(entity.getResourceItem().getFileSize()));
        }
        builder.send();
        // AppsFlyer gets only the event name, with a null value map and the application instance
        // as its context. This runs after the EventLogger send and regardless of its outcome.
        AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "video_list_click", null);

        // Facebook-sourced items also send feed_fb_click, using the provider's referer.
        if(entity.isFromFb()) {
            reportFeedFbClick(entity, channelTabResp.getReferer());
        }
    }

    /**
     * waitTime is sent as its decimal string in wait_time. Besides the EventLogger event, the
     * event name goes to AppsFlyer, as it does for clicks.
     */
    public void reportVideoListPlay(BaseContentEntity entity, int waitTime, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventBuilder builder = EventLogger.event("video_list_play")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("wait_time", String.valueOf(waitTime))
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal");
        if(entity.getResourceItem() != null) {
            builder.addParam("vid_time", String.valueOf(entity.getResourceItem().getVideoDuration()))
                    .addParam("vid_size", String.valueOf(entity.getResourceItem().getFileSize()));
        }
        builder.send();
        AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "video_list_play", null);
    }

    /**
     * Carries the same fields as the play event except wait_time, and goes only to EventLogger.
     */
    public void reportVideoListReplay(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventBuilder builder = EventLogger.event("video_list_replay")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal");
        if(entity.getResourceItem() != null) {
            builder.addParam("vid_time", String.valueOf(entity.getResourceItem().getVideoDuration()))
                    .addParam("vid_size", String.valueOf(entity.getResourceItem().getFileSize()));
        }
        builder.send();
    }

    /**
     * failMode is sent as a number string in reason. A null failBundle just leaves out the error
     * details.
     */
    public void reportVideoListPlayFail(BaseContentEntity entity, int failMode, Bundle failBundle,StatKeyProvider channelTabResp) {
        if(channelTabResp == null || entity == null) {
            return;
        }
        EventBuilder builder = EventLogger.event("video_list_play_fail")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("reason", String.valueOf(failMode))
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal");
        if(failBundle != null) {
            // Six bundle keys are copied into generic parameter slots: the error class into
            // ser_type, the message into ser_word, the underlying class into share_name, its
            // message into ext0, the play URL into card_id and the extra message into card_tag.
            // Bundle.getString returns null for a missing key, so absent keys become null values.
            builder.addParam("ser_type", failBundle.getString("error_throwable_class"))
                    .addParam("ser_word", failBundle.getString("error_message"))
                    .addParam("share_name", failBundle.getString("real_error_throwable_class"))
                    .addParam("ext0", failBundle.getString("real_error_message"))
                    .addParam("card_id", failBundle.getString("error_play_url"))
                    .addParam("card_tag", failBundle.getString("error_throwable_message_ext"));
        }
        if(entity.getResourceItem() != null) {
            builder.addParam("vid_time", String.valueOf(entity.getResourceItem().getVideoDuration()))
                    .addParam("vid_size", String.valueOf(entity.getResourceItem().getFileSize()));
        }
        builder.send();
    }

    /**
     * playTime is a long, converted with String.valueOf into play_time.
     */
    public void reportVideoListPlayEnd(BaseContentEntity entity, long playTime, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventBuilder builder = EventLogger.event("video_list_play_end")
                .addParam("item_id", entity.getItemId())
                .addParam("play_time", String.valueOf(playTime))
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal");
        if(entity.getResourceItem() != null) {
            builder.addParam("vid_time", String.valueOf(entity.getResourceItem().getVideoDuration()))
                    .addParam("vid_size", String.valueOf(entity.getResourceItem().getFileSize()));
        }
        builder.send();
    }

    /**
     * Sends the common item fields plus, for posts only, an item_src distance type. The event name
     * also goes to AppsFlyer.
     */
    public void reportVideoListLike(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventBuilder builder = EventLogger.event("video_list_like")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal");
        // Both checks are needed: isPostType chooses the case, and instanceof guards the cast so
        // that a post-typed item of another class is not cast.
        if(BaseContentEntity.isPostType(entity) && entity instanceof PostEntity) {
            PostEntity postEntity = (PostEntity) entity;
            builder.addParam("item_src", AppUtils.getDistanceType(postEntity.getDistance(), postEntity.getCity()));
        }
        builder.send();
        AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "video_list_like", null);
    }

    /**
     * item_src comes from the caller here instead of being computed from a PostEntity.
     */
    public void reportVideoListDownloadClick(BaseContentEntity entity, StatKeyProvider channelTabResp, String itemSrc) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventBuilder builder = EventLogger.event("video_list_download_click")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_src", itemSrc)
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal");
        builder.send();
        AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "video_list_download_click", null);
    }

    /**
     * Sends the common item fields with no resource-item or item_src extras, and only to
     * EventLogger.
     */
    public void reportVideoListDownloadFinishClick(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("video_list_download_finish_click")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }

    /**
     * Sends the shared item field set under list_favorite. It has the same shape as the cancel
     * event below, so the two can be compared on the same keys.
     */
    public void reportListFavorite(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("list_favorite")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }

    /**
     * Mirrors reportListFavorite under the list_favorite_cancel name.
     */
    public void reportListFavoriteCancel(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("list_favorite_cancel")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }

    /** An image in the detail pager was looked at long enough to count as viewed. */
    public void reportEffectiveView(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        // Goes through reportDetailItem, so a null entity or provider drops the event.
        reportDetailItem("effective_view", entity, channelTabResp);
    }

    /** An image in the detail pager was shown on screen. */
    public void reportValidShow(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        // Uses the same path and field set as reportEffectiveView; only the event name differs.
        reportDetailItem("valid_show", entity, channelTabResp);
    }

    /**
     * Shared body for the detail-pager events. It sends a smaller field set than the list events:
     * no tag_id, tag_name or item_fmt.
     */
    private void reportDetailItem(String event, BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event(event)
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .send();
    }

    /** direction is "left" or "right": the way the image pager was swiped. */
    public void reportSwipe(String referer, String itemId, String direction) {
        // No null checks. Each argument is passed to its parameter exactly as given.
        EventLogger.event("detail_swipe")
                .addParam("referer", referer)
                .addParam("item_id", itemId)
                .addParam("action", direction)
                .send();
    }

    /**
     * Sends the shared item field set under list_more.
     */
    public void reportListMore(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("list_more")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }

    /**
     * Sends the shared item field set under list_notinterested.
     */
    public void reportListNotInterested(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("list_notinterested")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }

    /**
     * Returns only when the provider is null. A null entity gives an empty item_id, while
     * tagChildEntity is dereferenced directly and must be non-null.
     */
    public void reportTagClickForEntity(BaseContentEntity entity, TagChildEntity tagChildEntity, StatKeyProvider channelTabResp, String itemSrc) {
        if(channelTabResp == null) {
            return;
        }
        String item_id = null != entity ? entity.getItemId() : "";
        reportTagClick(item_id, channelTabResp.getTopTab(), channelTabResp.getBotTab(), channelTabResp.getReferer(),
                tagChildEntity.getTag_hash(), tagChildEntity.getTag_en(), itemSrc);
    }

    /**
     * Takes no provider, so top_tab and bot_tab go out empty and source is sent as referer.
     * tagChildEntity must be non-null.
     */
    public void reportTagClickFromSource(BaseContentEntity entity, TagChildEntity tagChildEntity, String source, String itemSrc) {
        String item_id = null != entity ? entity.getItemId() : "";
        reportTagClick(item_id, "", "", source, tagChildEntity.getTag_hash(), tagChildEntity.getTag_en(), itemSrc);
    }

    /**
     * Passes an empty item_type.
     */
    public void reportTagClick(String item_id, String top_tab, String bot_tab, String referer,
                               String tag_id, String tag_name, String item_src) {
        reportTagClickWithType(item_id, top_tab, bot_tab, referer, tag_id, tag_name, item_src, "");
    }

    /**
     * Every tag_click path ends here, so a parameter added here reaches every tag click event.
     */
    public void reportTagClickWithType(String item_id, String top_tab, String bot_tab, String referer,
                               String tag_id, String tag_name, String item_src, String item_type) {
        EventLogger.event("tag_click")
                .addParam("item_id", item_id)
                .addParam("top_tab", top_tab)
                .addParam("bot_tab", bot_tab)
                .addParam("referer", referer)
                .addParam("tag_id", tag_id)
                .addParam("tag_name", tag_name)
                .addParam("item_src", item_src)
                .addParam("item_type", item_type)
                .send();
    }

    /**
     * shareName and itemSrc are taken from the caller. AppsFlyer is notified on the share attempt,
     * and not on success.
     */
    public void reportVideoListShare(BaseContentEntity entity, StatKeyProvider channelTabResp,
                                     String shareName, String itemSrc) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("video_list_share")
                .addParam("item_id", entity.getItemId())
                .addParam("share_name", shareName)
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_src", itemSrc)
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
        AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "video_list_share", null);
    }

    /**
     * Same fields as the share attempt, under video_list_share_succ and only to EventLogger.
     */
    public void reportVideoListShareSuccess(BaseContentEntity entity, StatKeyProvider channelTabResp,
                                            String shareName, String itemSrc) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("video_list_share_succ")
                .addParam("item_id", entity.getItemId())
                .addParam("share_name", shareName)
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_src", itemSrc)
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }

    /**
     * Sends the shared item field set under video_list_download.
     */
    public void reportVideoListDownload(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("video_list_download")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }


    /**
     * The referer argument replaces the provider's referer. useTime is sent as wait_time.
     */
    public void reportVideoListDownloadSuccess(BaseContentEntity entity, StatKeyProvider channelTabResp,
                                               String referer, int useTime) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("video_list_download_succ")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", referer)
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("wait_time", String.valueOf(useTime))
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }


    /**
     * Sends fewer fields than the other download events: no atag, tag_id or tag_name. referer and
     * reason are taken from the arguments.
     */
    public void reportVideoListDownloadFail(BaseContentEntity entity, StatKeyProvider channelTabResp,
                                            String reason, String referer) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("video_list_download_fail")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("item_type", entity.getSubCtype())
                .addParam("referer", referer)
                .addParam("reason", reason)
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }

    /**
     * Uses the provider's referer, and like the failure event it carries no tag or atag fields.
     */
    public void reportVideoListDownloadCancel(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("video_list_download_cancel")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("item_type", entity.getSubCtype())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal")
                .send();
    }

    /**
     * Posts the work to the background executor, so the event is sent later on another thread and
     * this method returns at once.
     */
    public void reportFavoriteShow(final Context context, final int itemType, final String referer) {
        // context, itemType and referer are final so the anonymous Runnable can capture them.
        ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // count stays 0 when the database query throws. The exception is printed and the
                // event is still sent with total_num "0".
                int count = 0;
                try {
                    count = AppDatabase.getInstance(context).feedFavoriteDao().getCountByType(itemType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EventLogger.event("favorite_show")
                        .addParam("total_num", "" + count)
                        .addParam("referer", referer)
                        .send();
            }
        });
    }

    /**
     * item_src comes from the caller. This event carries no item_fmt and no resource-item extras.
     */
    public void reportVideoListFullscreen(BaseContentEntity entity, StatKeyProvider channelTabResp, String itemSrc) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventLogger.event("video_list_fullscreen")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("item_type", entity.getSubCtype())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("item_src", itemSrc)
                .send();
    }

    /**
     * Passes imageType as false, so action_type is "content".
     */
    public void reportListClickDetail(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        reportListClickDetailWithType(entity, channelTabResp, false);
    }

    /**
     * action_type is "post" when imageType is true and "content" otherwise.
     */
    public void reportListClickDetailWithType(BaseContentEntity entity, StatKeyProvider channelTabResp, boolean imageType) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventBuilder builder = EventLogger.event("list_click_detail")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .addParam("action_type", imageType ? "post" : "content")
                .addParam("item_fmt", entity.isRecommend() ? "recommend" : "normal");
        if(entity.getResourceItem() != null) {
            builder.addParam("vid_time", String.valueOf(entity.getResourceItem().getVideoDuration()))
                    .addParam("vid_size", String.valueOf(entity.getResourceItem().getFileSize()));
        }
        builder.send();
        // The event name is also sent to AppsFlyer, with no values.
        AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "list_click_detail", null);
    }

    /**
     * Like the list click-detail event but without item_fmt or action_type, and sent only to
     * EventLogger.
     */
    public void reportCtrClick(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        if (channelTabResp == null || entity == null) {
            return;
        }
        EventBuilder builder = EventLogger.event("ctr_click")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("item_type", entity.getSubCtype())
                .addParam("atag", entity.getAbTag())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity));
        if(entity.getResourceItem() != null) {
            builder.addParam("vid_time", String.valueOf(entity.getResourceItem().getVideoDuration()))
                    .addParam("vid_size", String.valueOf(entity.getResourceItem().getFileSize()));
        }
        builder.send();
    }

    /**
     * Passes three caller values straight through. It has no null checks.
     */
    public void reportProfileClick(String referer, String item_id, String item_src) {
        EventLogger.event("profile_click")
                .addParam("item_id", item_id)
                .addParam("referer", referer)
                .addParam("item_src", item_src)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportProfileEdit(String referer) {
        EventLogger.event("profile_edit")
                .addParam("referer", referer)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportPictureChangeClick(String referer) {
        EventLogger.event("picture_change_click")
                .addParam("referer", referer)
                .send();
    }

    /**
     * type is sent in item_type.
     */
    public void reportPictureChangeSave(String referer, String type) {
        EventLogger.event("picture_change_save")
                .addParam("referer", referer)
                .addParam("item_type", type)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportProfileSave(String referer) {
        EventLogger.event("profile_save")
                .addParam("referer", referer)
                .send();
    }


    public void reportFullscreenSlide(String item_src, String item_id, String referer) {
        EventLogger.event("fullscreen_slide")
                .addParam("referer", item_src)
                .addParam("item_id", item_id)
                .addParam("item_src", referer)
                .send();
    }

    /**
     * The argument named item_src is sent as referer, and total_num is converted to a decimal
     * string.
     */
    public void reportCommentsShow(String item_src, String item_id, int total_num) {
        EventLogger.event("comments_show")
                .addParam("referer", item_src)
                .addParam("item_id", item_id)
                .addParam("total_num", String.valueOf(total_num))
                .send();
    }

    /**
     * The argument named item_src is sent as referer.
     */
    public void reportCommentsClick(String item_src, String item_id) {
        EventLogger.event("comments_click")
                .addParam("referer", item_src)
                .addParam("item_id", item_id)
                .send();
    }

    /**
     * The argument named item_src is sent as referer, and item_name as given.
     */
    public void reportCategoryClick(String item_src, String item_name) {
        EventLogger.event("category_click")
                .addParam("referer", item_src)
                .addParam("item_name", item_name)
                .send();
    }

    /**
     * adEntity must be non-null; the title becomes item_name in the three feed_operation events.
     */
    private String getAdTitle(AdEntity adEntity) {
        return adEntity.getTitle();
    }

    /**
     * Uses the ad id as item_id and the title as item_name. A null adEntity would fail in getAdid.
     */
    public void reportFeedOperationLoad(String referer, AdEntity adEntity) {
        EventLogger.event("feed_operation_load")
                .addParam("referer", referer)
                .addParam("item_id", adEntity.getAdid())
                .addParam("item_name", getAdTitle(adEntity))
                .send();
    }

    /**
     * Also sent from reportVideoListShowAllWithSource for each ad item counted in a batch.
     */
    public void reportFeedOperationShow(String referer, AdEntity adEntity) {
        EventLogger.event("feed_operation_show")
                .addParam("referer", referer)
                .addParam("item_id", adEntity.getAdid())
                .addParam("item_name", getAdTitle(adEntity))
                .send();
    }

    /**
     * Same field set as the load and show events, under feed_operation_click.
     */
    public void reportFeedOperationClick(String referer, AdEntity adEntity) {
        EventLogger.event("feed_operation_click")
                .addParam("referer", referer)
                .addParam("item_id", adEntity.getAdid())
                .addParam("item_name", getAdTitle(adEntity))
                .send();
    }

    /**
     * ser_type and item_src are read from StartUploadEvent's static fields when the event is sent,
     * so they reflect whatever upload state was last stored there.
     */
    public void reportVideoTagBack(String referer) {
        EventLogger.event("video_tag_back")
                .addParam("referer", referer)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /** The preview video on the upload editor page started playing. */
    public void reportPlay(String referer) {
        // Same upload context fields as video_tag_back, under video_tag_play.
        EventLogger.event("video_tag_play")
                .addParam("referer", referer)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /** A post card reached from a source (deep link, topic ...) was shown. */
    public void reportSourceClick(String ctype, String source, String itemId, String referer) {
        // ctype is sent as item_type and source as item_src.
        EventLogger.event("source_click")
                .addParam("item_type", ctype)
                .addParam("item_src", source)
                .addParam("item_id", itemId)
                .addParam("referer", referer)
                .send();
    }

    /**
     * Same upload context fields as the other video_tag events.
     */
    public void reportVideoTagBackOk(String referer) {
        EventLogger.event("video_tag_back_ok")
                .addParam("referer", referer)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /**
     * Same upload context fields as the other video_tag events.
     */
    public void reportVideoTagPause(String referer) {
        EventLogger.event("video_tag_pause")
                .addParam("referer", referer)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /**
     * status is sent as "true" or "false" in item_status. The upload path and tag are added from
     * StartUploadEvent.
     */
    public void reportVideoTagUpload(String referer, String itemType, String itemName, String ext0, boolean status) {
        EventLogger.event("video_tag_upload")
                .addParam("referer", referer)
                .addParam("item_type", itemType)
                .addParam("item_name", itemName)
                .addParam("ext0", ext0)
                .addParam("item_status", String.valueOf(status))
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /**
     * The item_src argument is sent as referer, while the item_src key carries
     * StartUploadEvent.uploadTag. The counts are converted to decimal strings.
     */
    public void reportVideoTagUploadSucc(String item_src, String item_type, boolean status, int total_num, int pic_num) {
        EventLogger.event("video_tag_upload_succ")
                .addParam("referer", item_src)
                .addParam("item_type", item_type)
                .addParam("item_status", String.valueOf(status))
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .addParam("total_num", String.valueOf(total_num))
                .addParam("pic_num", String.valueOf(pic_num))
                .send();
    }

    /**
     * The item_name argument is sent as reason.
     */
    public void reportVideoTagUploadFail(String referer, String item_type, String item_name, boolean status) {
        EventLogger.event("video_tag_upload_fail")
                .addParam("referer", referer)
                .addParam("item_type", item_type)
                .addParam("reason", item_name)
                .addParam("item_status", String.valueOf(status))
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /**
     * Passes five caller values straight through; it has no null checks.
     */
    public void reportMyUploadsDetailClick(String referer, String tagId, String itemId, String tagName, String itemType) {
        EventLogger.event("my_uploads_detail_click")
                .addParam("referer", referer)
                .addParam("tag_id", tagId)
                .addParam("item_id", itemId)
                .addParam("tag_name", tagName)
                .addParam("item_type", itemType)
                .send();
    }

    /**
     * Only the first tag is reported. With no tags, tag_id and tag_name go out as "". entity must
     * be non-null, because it is dereferenced before any check.
     */
    public void reportMyUploadsDelete(String item_src, BaseContentEntity entity) {
        String tagName = "";
        String tagHash = "";
        if(entity.getNtags() != null && !entity.getNtags().isEmpty()) {
            tagName = entity.getNtags().get(0).getTag_en();
            tagHash = entity.getNtags().get(0).getTag_hash();
        }
        EventLogger.event("my_uploads_delete")
                .addParam("referer", item_src)
                .addParam("tag_id", tagHash)
                .addParam("item_id", entity.getItemId())
                .addParam("tag_name", tagName)
                .addParam("item_type", entity.getSubCtype())
                .send();
    }

    /**
     * The upload path and tag are added from StartUploadEvent.
     */
    public void reportUploadStart(String tagId, String tagName, String itemType) {
        EventLogger.event("upload_start")
                .addParam("tag_id", tagId)
                .addParam("tag_name", tagName)
                .addParam("item_type", itemType)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /**
     * pic_num and video_num are sent as decimal strings, and the event name is also sent to
     * AppsFlyer.
     */
    public void reportUploadSucc(String tagId, String tagName, String item_id, String itemType, int pic_num, int video_num) {
        EventLogger.event("upload_succ")
                .addParam("tag_id", tagId)
                .addParam("tag_name", tagName)
                .addParam("item_id", item_id)
                .addParam("item_type", itemType)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .addParam("pic_num", String.valueOf(pic_num))
                .addParam("video_num", String.valueOf(video_num))
                .send();
        AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "upload_succ", null);
    }

    /**
     * item_id is sent in ext0, not item_id.
     */
    public void reportUploadFail(String tagId, String tagName, String itemType, String reason, String item_id, int pic_num, int video_num) {
        EventLogger.event("upload_fail")
                .addParam("tag_id", tagId)
                .addParam("tag_name", tagName)
                .addParam("item_type", itemType)
                .addParam("reason", reason)
                .addParam("ext0", item_id)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .addParam("pic_num", String.valueOf(pic_num))
                .addParam("video_num", String.valueOf(video_num))
                .send();
    }

    /**
     * Caller values plus the StartUploadEvent upload path and tag.
     */
    public void reportUploadFailReupload(String referer, String tagId, String tagName, String item_type) {
        EventLogger.event("upload_fail_reupload")
                .addParam("referer", referer)
                .addParam("tag_id", tagId)
                .addParam("tag_name", tagName)
                .addParam("item_type", item_type)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /**
     * A null entity sends nothing. Otherwise only the first tag's hash and name are used, or ""
     * when the item has no tags.
     */
    public void reportUploadSharePopShow(BaseContentEntity entity) {
        if(entity == null) {
            return;
        }
        String tagName = "";
        String tagHash = "";
        if(entity.getNtags() != null && !entity.getNtags().isEmpty()) {
            tagName = entity.getNtags().get(0).getTag_en();
            tagHash = entity.getNtags().get(0).getTag_hash();
        }
        EventLogger.event("upload_share_pop_show")
                .addParam("tag_id", tagHash)
                .addParam("tag_name", tagName)
                .addParam("item_id", entity.getItemId())
                .addParam("item_type", entity.getSubCtype())
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /**
     * Same first-tag rule as reportUploadSharePopShow, plus the caller's actionType.
     */
    public void reportUploadSharePopClick(BaseContentEntity entity, String actionType) {
        if(entity == null) {
            return;
        }
        String tagName = "";
        String tagHash = "";
        if(entity.getNtags() != null && !entity.getNtags().isEmpty()) {
            tagName = entity.getNtags().get(0).getTag_en();
            tagHash = entity.getNtags().get(0).getTag_hash();
        }
        EventLogger.event("upload_share_pop_click")
                .addParam("tag_id", tagHash)
                .addParam("tag_name", tagName)
                .addParam("item_id", entity.getItemId())
                .addParam("item_type", entity.getSubCtype())
                .addParam("action_type", actionType)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /**
     * When unfollow is true, the event is follow_click and it is also sent to AppsFlyer. When
     * false, the event is following_click and goes only to EventLogger.
     */
    public void reportFollowClick(boolean unfollow, String item_id, String item_name, String referer, String reason) {
        String eventName = unfollow ? "follow_click" : "following_click";
        EventLogger.event(eventName)
                .addParam("item_id", item_id)
                .addParam("item_name", item_name)
                .addParam("referer", referer)
                .addParam("reason", reason)
                .send();
        if(unfollow) {
            AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "follow_click", null);
        }
    }

    /**
     * Sends only the referer.
     */
    public void reportProfilePictureClick(String referer) {
        EventLogger.event("profile_picture_click")
                .addParam("referer", referer)
                .send();
    }

    /**
     * action is the user's answer to the location permission prompt: "allow", "reject" or
     * "not remind".
     */
    public void reportLocationPermission(String referer, String action) {
        // referer and action are passed through as given.
        EventLogger.event("location_permission")
                .addParam("referer", referer)
                .addParam("action", action)
                .send();
    }

    /**
     * waitTime is a long sent as its decimal string. item_src is read from
     * StarHaloApplication.adSource when the event is sent.
     */
    public void reportFbLinkGet(String itemName, long waitTime) {
        EventLogger.event("fb_link_get")
                .addParam("item_name", itemName)
                .addParam("wait_time", String.valueOf(waitTime))
                .addParam("item_src", StarHaloApplication.adSource)
                .send();
    }

    /**
     * entity must be non-null. item_src comes from StarHaloApplication.adSource.
     */
    public void reportFeedFbLoad(BaseContentEntity entity, String referer) {
        EventLogger.event("feed_fb_load")
                .addParam("item_id", entity.getItemId())
                .addParam("item_type", entity.getSubCtype())
                .addParam("referer", referer)
                .addParam("item_src", StarHaloApplication.adSource)
                .send();
    }

    /**
     * Also sent from reportVideoListShowAllWithSource for each Facebook item counted in a batch.
     */
    public void reportFeedFbShow(BaseContentEntity entity, String referer) {
        EventLogger.event("feed_fb_show")
                .addParam("item_id", entity.getItemId())
                .addParam("item_type", entity.getSubCtype())
                .addParam("referer", referer)
                .addParam("item_src", StarHaloApplication.adSource)
                .send();
    }

    /**
     * Also sent from reportVideoListClick when the clicked item is Facebook-sourced.
     */
    public void reportFeedFbClick(BaseContentEntity entity, String referer) {
        EventLogger.event("feed_fb_click")
                .addParam("item_id", entity.getItemId())
                .addParam("item_type", entity.getSubCtype())
                .addParam("referer", referer)
                .addParam("item_src", StarHaloApplication.adSource)
                .send();
    }

    /**
     * Passes three caller values straight through.
     */
    public void reportContentReport(String itemId, String itemType, String referer) {
        EventLogger.event("content_report")
                .addParam("item_id", itemId)
                .addParam("item_type", itemType)
                .addParam("referer", referer)
                .send();
    }

    /**
     * No null checks, so entity must be non-null. The tab names come from the arguments and not
     * from a provider.
     */
    public void reportImgListGuideShow(BaseContentEntity entity, String referer, String top_tab, String bot_tab) {
        EventLogger.event("img_list_guide_show")
                .addParam("item_id", entity.getItemId())
                .addParam("item_type", entity.getSubCtype())
                .addParam("referer", referer)
                .addParam("top_tab", top_tab)
                .addParam("bot_tab", bot_tab)
                .send();
    }

    /**
     * Same fields and preconditions as the guide show event.
     */
    public void reportImgListGuideSucc(BaseContentEntity entity, String referer, String top_tab, String bot_tab) {
        EventLogger.event("img_list_guide_succ")
                .addParam("item_id", entity.getItemId())
                .addParam("item_type", entity.getSubCtype())
                .addParam("referer", referer)
                .addParam("top_tab", top_tab)
                .addParam("bot_tab", bot_tab)
                .send();
    }

    /**
     * Neither entity nor channelTabResp is checked, so both must be non-null.
     */
    public void reportVideoRecommendShow(BaseContentEntity entity, StatKeyProvider channelTabResp) {
        EventLogger.event("video_recommend_show")
                .addParam("item_id", entity.getItemId())
                .addParam("top_tab", channelTabResp.getTopTab())
                .addParam("bot_tab", channelTabResp.getBotTab())
                .addParam("referer", channelTabResp.getReferer())
                .addParam("atag", entity.getAbTag())
                .addParam("item_type", entity.getSubCtype())
                .addParam("tag_id", joinTagHashes(entity))
                .addParam("tag_name", joinTagNames(entity))
                .send();
    }


    /**
     * Sends the event name with no parameters.
     */
    public void reportScanStatusClick() {
        EventLogger.event("scan_status_click")
                .send();
    }

    /**
     * Sends the event name with no parameters.
     */
    public void reportScanStatusShow() {
        EventLogger.event("scan_status_show")
                .send();
    }

    /**
     * source is sent as referer and searchStr as ser_word.
     */
    public void reportSearchResultMore(String searchStr, String type, String source) {
        EventLogger.event("search_result_more")
                .addParam("referer", source)
                .addParam("item_type", type)
                .addParam("ser_word", searchStr)
                .send();
    }

    /**
     * bottomTabName is sent as referer.
     */
    public void reportTabSwitch(String itemName, String itemSrc, String bottomTabName) {
        EventLogger.event("tab_switch")
                .addParam("referer", bottomTabName)
                .addParam("item_src", itemSrc)
                .addParam("item_name", itemName)
                .send();
    }

    /**
     * id is sent as item_id and videoType as item_type.
     */
    public void reportVideoPatchAdd(String id, String videoType) {
        EventLogger.event("video_patch_add")
                .addParam("item_id", id)
                .addParam("item_type", videoType)
                .send();
    }

    /**
     * videoTime and waitTime are sent as decimal strings.
     */
    public void reportVideoPatchAddSucc(String id, String videoType, int videoTime, int waitTime) {
        EventLogger.event("video_patch_add_succ")
                .addParam("item_id", id)
                .addParam("item_type", videoType)
                .addParam("vid_time", String.valueOf(videoTime))
                .addParam("wait_time", String.valueOf(waitTime))
                .send();
    }

    /**
     * error is sent as reason, and both times as decimal strings.
     */
    public void reportVideoPatchAddFail(String id, String videoType, int videoTime, String error, int waitTime) {
        EventLogger.event("video_patch_add_fail")
                .addParam("item_id", id)
                .addParam("item_type", videoType)
                .addParam("vid_time", String.valueOf(videoTime))
                .addParam("reason", error)
                .addParam("wait_time", String.valueOf(waitTime))
                .send();
    }

    /**
     * type is sent as item_type.
     */
    public void reportFeedMore(String type, String referer) {
        EventLogger.event("feed_more")
                .addParam("referer", referer)
                .addParam("item_type", type)
                .send();
    }

    /**
     * searchType is sent as ser_type and searchWorld as ser_word.
     */
    public void reportSearchResultClick(String searchType, String searchWorld, String itemType, String referer) {
        EventLogger.event("search_result_click")
                .addParam("ser_type", searchType)
                .addParam("ser_word", searchWorld)
                .addParam("item_id", itemType)
                .addParam("referer", referer)
                .send();
    }

    public void reportViewDetailFail(String reason, String referer, String itemType) {
        EventLogger.event("view_detail_fail")
                .addParam("item_id", reason)
                .addParam("referer", referer)
                .addParam("item_type", itemType)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportConvertSticker(String referer) {
        EventLogger.event("convert_sticker")
                .addParam("referer", referer)
                .send();
    }

    /**
     * shape is sent as item_type.
     */
    public void reportClickStickerShape(String referer, String shape) {
        EventLogger.event("click_sticker_shape")
                .addParam("referer", referer)
                .addParam("item_type", shape)
                .send();
    }

    /**
     * shape is sent as item_type and itemId as item_id.
     */
    public void reportConvertStickerSave(String referer, String shape, String itemId) {
        EventLogger.event("convert_sticker_save")
                .addParam("referer", referer)
                .addParam("item_type", shape)
                .addParam("item_id", itemId)
                .send();
    }

    /**
     * itemStatus is passed through as given in item_status.
     */
    public void reportLbsGet(String referer, String itemStatus) {
        EventLogger.event("lbs_get")
                .addParam("referer", referer)
                .addParam("item_status", itemStatus)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportLbsGetBoxShow(String referer) {
        EventLogger.event("lbs_get_box_show")
                .addParam("referer", referer)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportLbsGetBoxShowAllow(String referer) {
        EventLogger.event("lbs_get_box_show_allow")
                .addParam("referer", referer)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportLbsGetBoxShowCancel(String referer) {
        EventLogger.event("lbs_get_box_show_cancel")
                .addParam("referer", referer)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportLbsGetTipsShow(String referer) {
        EventLogger.event("lbs_get_tips_show")
                .addParam("referer", referer)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportLbsGetTipsShowAllow(String referer) {
        EventLogger.event("lbs_get_tips_show_allow")
                .addParam("referer", referer)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportNoNearbyTipsShow(String referer) {
        EventLogger.event("no_nearby_tips_show")
                .addParam("referer", referer)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportNoNearbyUploadClick(String referer) {
        EventLogger.event("no_nearby_upload_click")
                .addParam("referer", referer)
                .send();
    }

    /**
     * itemType is sent as item_type.
     */
    public void reportShowAddComment(String referer, String itemType) {
        EventLogger.event("show_add_comment")
                .addParam("referer", referer)
                .addParam("item_type", itemType)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportListRefreshClick(String referer) {
        EventLogger.event("list_refresh_click")
                .addParam("referer", referer)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportDeletePost(String referer) {
        EventLogger.event("delete_post")
                .addParam("referer", referer)
                .send();
    }

    /**
     * itemStatus is sent as item_status.
     */
    public void reportUploadLocationClick(String referer, String itemStatus) {
        EventLogger.event("upload_location_click")
                .addParam("referer", referer)
                .addParam("item_status", itemStatus)
                .send();
    }

    public void reportVideoTagSelect(String item_name, String item_id, String itemSrc, String activeTag) {
        EventLogger.event("video_tag_select")
                .addParam("referer", activeTag)
                .addParam("item_src", itemSrc)
                .addParam("item_name", item_name)
                .addParam("item_id", item_id)
                .addParam("ser_type", StartUploadEvent.uploadPath)
                .addParam("item_src", StartUploadEvent.uploadTag)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportAddToGboard(String referer) {
        EventLogger.event("add_to_gboard")
                .addParam("referer", referer)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportJoinUserGroup(String referer) {
        EventLogger.event("join_user_group")
                .addParam("referer", referer)
                .send();
    }

    /**
     * itemType is sent as item_type.
     */
    public void reportEnterContact(String itemType, String referer) {
        EventLogger.event("enter_contact")
                .addParam("referer", referer)
                .addParam("item_type", itemType)
                .send();
    }

    /**
     * itemType is sent as item_type.
     */
    public void reportNearbyContactClose(String itemType, String referer) {
        EventLogger.event("nearby_contact_close")
                .addParam("referer", referer)
                .addParam("item_type", itemType)
                .send();
    }

    /**
     * Sends one user_show event with nicknames and uids '^'-joined in the set's iteration order.
     * Both builders are filled in the same loop, so their slots pair up. Unlike the video list
     * methods, it does no dedupe.
     */
    public void reportUserShow(Set<UserEntity> userEntityList, String referer) {
        if (userEntityList == null || userEntityList.isEmpty()) {
            return;
        }
        StringBuilder sbItemNames = new StringBuilder();
        StringBuilder sbItemIds = new StringBuilder();

        for(UserEntity userEntity : userEntityList) {
            sbItemNames.append(userEntity.getNickname())
                    .append('^');
            sbItemIds.append(userEntity.getUid())
                    .append('^');
        }
        // Removing the trailing '^' is safe because the set is non-empty here and each user
        // appended one.
        String nicknames = sbItemNames.substring(0, sbItemNames.length() - 1);
        String uids = sbItemIds.substring(0, sbItemIds.length() - 1);

        EventLogger.event("user_show")
                .addParam("referer", referer)
                .addParam("item_name", nicknames)
                .addParam("item_id", uids)
                .send();
        // Empties the caller's set after sending, so the next call reports only users added since.
        userEntityList.clear();
    }

    /**
     * Same batching as reportUserShow over tags, reading getTag_en for names and getTaghash for
     * ids.
     */
    public void reportTagShow(Set<TagChildEntity> tagChildEntityList, String referer) {
        if (tagChildEntityList == null || tagChildEntityList.isEmpty()) {
            return;
        }
        StringBuilder itemNames = new StringBuilder();
        StringBuilder itemIds = new StringBuilder();

        for(TagChildEntity tagChildEntity : tagChildEntityList) {
            itemNames.append(tagChildEntity.getTag_en())
                    .append('^');
            itemIds.append(tagChildEntity.getTaghash())
                    .append('^');
        }
        // The set is non-empty, so each builder ends with at least one '^' to remove.
        String channelStr = itemNames.substring(0, itemNames.length() - 1);
        String vendorStr = itemIds.substring(0, itemIds.length() - 1);

        EventLogger.event("tag_show")
                .addParam("referer", referer)
                .addParam("item_name", channelStr)
                .addParam("item_id", vendorStr)
                .send();
        // Empties the caller's tag set once the event has been sent.
        tagChildEntityList.clear();
    }

    /**
     * fmt is sent as item_fmt.
     */
    public void reportMoreRcmClick(String itemId, String itemType, String fmt, String itemSrc, String referer) {
        EventLogger.event("more_rcm_click")
                .addParam("referer", referer)
                .addParam("item_id", itemId)
                .addParam("item_type", itemType)
                .addParam("item_fmt", fmt)
                .addParam("item_src", itemSrc)
                .send();
    }

    /**
     * Item ids are '^'-joined in list order. Unlike the set-based show methods, the caller's list
     * is not cleared.
     */
    public void reportMoreRcmShow(ArrayList<VideoEntity> videoEntityList, String itemType, String itemSrc, String referer) {
        if(videoEntityList == null || videoEntityList.isEmpty()) {
            return;
        }
        StringBuilder sbItemIds = new StringBuilder();
        for(VideoEntity videoEntity : videoEntityList) {
            sbItemIds.append(videoEntity.getItemId())
                    .append('^');
        }
        // The list is non-empty, so the builder ends with a '^' to cut.
        String itemIds = sbItemIds.substring(0, sbItemIds.length() - 1);
        EventLogger.event("more_rcm_show")
                .addParam("referer", referer)
                .addParam("item_id", itemIds)
                .addParam("item_type", itemType)
                .addParam("item_src", itemSrc)
                .send();
    }

    /**
     * Passes three caller values straight through.
     */
    public void reportTagNoticeClick(String itemId, String tagId, String referer) {
        EventLogger.event("tag_notice_click")
                .addParam("item_id", itemId)
                .addParam("tag_id", tagId)
                .addParam("referer", referer)
                .send();
    }

    /**
     * Same fields as tag_notice_click.
     */
    public void reportTagNoticeShow(String itemId, String tagId, String referer) {
        EventLogger.event("tag_notice_show")
                .addParam("item_id", itemId)
                .addParam("tag_id", tagId)
                .addParam("referer", referer)
                .send();
    }

    /**
     * item_type is the identity type of the current login, looked up through ServiceLocator each
     * time the event is sent.
     */
    public void reportEditUserCityClick(String referer) {
        EventLogger.event("edit_user_city_click")
                .addParam("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType())
                .addParam("referer", referer)
                .send();
    }

    /**
     * item_type comes from the current login's identity type.
     */
    public void reportEditUserBirthClick(String referer) {
        EventLogger.event("edit_user_birth_click")
                .addParam("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType())
                .addParam("referer", referer)
                .send();
    }

    /**
     * item_type comes from the current login's identity type.
     */
    public void reportSearchCityClick(String referer) {
        EventLogger.event("search_city_click")
                .addParam("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType())
                .addParam("referer", referer)
                .send();
    }

    /**
     * item_status is "true" or "false".
     */
    public void reportSelectBirthDate(String referer, boolean item_status) {
        EventLogger.event("select_birth_date")
                .addParam("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType())
                .addParam("referer", referer)
                .addParam("item_status", String.valueOf(item_status))
                .send();
    }

    /**
     * isSearch is sent as "true" or "false" in item_status.
     */
    public void reportSelectCity(String referer, boolean isSearch) {
        EventLogger.event("select_city")
                .addParam("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType())
                .addParam("referer", referer)
                .addParam("item_status", String.valueOf(isSearch))
                .send();

    }

    /**
     * The login identity type is added, along with the caller's itemSrc.
     */
    public void reportEditUserClick(String referer, String itemSrc) {
        EventLogger.event("edit_user_click")
                .addParam("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType())
                .addParam("referer", referer)
                .addParam("item_src", itemSrc)
                .send();
    }

    /**
     * Sent through EventLogger.event, and the search word
     * goes in referer.
     */
    public void reportSearchResultEmpty(String searchType, String word) {
        EventLogger.event("search_result_empty")
                .addParam("item_type", searchType)
                .addParam("referer", word)
                .send();
    }

    /**
     * Sent through EventLogger.event.
     */
    public void reportUploadAddFriendSucc(String itemType, String itemId, String referer) {
        EventLogger.event("upload_add_friend_succ")
                .addParam("item_type", itemType)
                .addParam("item_id", itemId)
                .addParam("referer", referer)
                .send();
    }

    /**
     * Passes three caller values straight through.
     */
    public void reportPostItemRepostClick(String itemId, String itemType, String referer) {
        EventLogger.event("post_item_repost_click")
                .addParam("item_id", itemId)
                .addParam("item_type", itemType)
                .addParam("referer", referer)
                .send();
    }

    /**
     * The event name is profile_block when isBlock is true and profile_unblock otherwise. The uid
     * is sent as item_id.
     */
    public void reportProfileBlock(boolean isBlock, String uid, String source) {
        EventLogger.event(isBlock ? "profile_block" : "profile_unblock")
                .addParam("item_id", uid)
                .addParam("referer", source)
                .send();
    }

    /**
     * action_type is "join" or "unjoin" depending on isJoin. topicType is sent as item_src.
     */
    public void reportTopicJoinClick(String topicId, String topicType, boolean isJoin, String source) {
        EventLogger.event("topic_join_click")
                .addParam("action_type", isJoin ? "join" : "unjoin")
                .addParam("item_id", topicId)
                .addParam("item_src", topicType)
                .addParam("referer", source)
                .send();
    }

    /**
     * action is sent in tag_name.
     */
    public void reportTopicShareClick(String topicId, String topicType, String action, String source) {
        EventLogger.event("topic_share_click")
                .addParam("item_id", topicId)
                .addParam("item_src", topicType)
                .addParam("tag_name", action)
                .addParam("referer", source)
                .send();
    }

    /**
     * topicType is sent as item_src.
     */
    public void reportTopicSearchClick(String topicId, String topicType, String source) {
        EventLogger.event("topic_search_click")
                .addParam("item_id", topicId)
                .addParam("item_src", topicType)
                .addParam("referer", source)
                .send();
    }

    /**
     * topicType is sent as item_src.
     */
    public void reportTopicDescriptionClick(String topicId, String topicType, String source) {
        EventLogger.event("topic_description_click")
                .addParam("item_id", topicId)
                .addParam("item_src", topicType)
                .addParam("referer", source)
                .send();
    }

    /**
     * action_type is "download" when isDownload is true and "view" otherwise.
     */
    public void reportTopicPictureClick(String topicId, String topicType, boolean isDownload, String source) {
        EventLogger.event("topic_picture_click")
                .addParam("item_id", topicId)
                .addParam("item_src", topicType)
                .addParam("action_type", isDownload ? "download" : "view")
                .addParam("referer", source)
                .send();
    }

    /**
     * onTime is passed through as a string. enterSource is sent as item_src and source as referer.
     */
    public void reportTopicHomeOnTime(String tagId, String tagName, String enterSource, String onTime, String source) {
        EventLogger.event("topic_home_on_time")
                .addParam("on_time", onTime)
                .addParam("tag_id", tagId)
                .addParam("tag_name", tagName)
                .addParam("item_src", enterSource)
                .addParam("referer", source)
                .send();
    }

    /**
     * Sends the event name with no parameters.
     */
    public void reportDoubleClickToExitApp() {
        EventLogger.event("double_click_to_exit_app")
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportPhotosUploadClickAdd(String source) {
        EventLogger.event("photos_upload_click_add")
                .addParam("referer", source)
                .send();
    }

    /**
     * Sends only the referer.
     */
    public void reportPhotosUploadClickDelete(String source) {
        EventLogger.event("photos_upload_click_delete")
                .addParam("referer", source)
                .send();
    }

    /**
     * block is mapped to a placement name sent as item_src. For example, 2 gives "status_feed",
     * and any value outside 1 to 5 leaves item_src null. subAdSource is sent as its decimal string
     * in item_type.
     */
    public void reportAdFeedsPrepare(int subAdSource, String networkName, int block, String adBlockKey, String feedFormat) {
        String adBlock = null;
        switch (block) {
            case 1:
                adBlock = "trending_feed";
                break;
            case 2:
                adBlock = "status_feed";
                break;
            case 3:
                adBlock = "topic_page";
                break;
            case 4:
                adBlock = "exit_pop";
                break;
            case 5:
                adBlock = "status_detail";
                break;
            default:
                //block_name is null
                break;
        }
        // The debug line is written only when adBlockKey is non-empty; the event is sent either
        // way.
        if(!TextUtils.isEmpty(adBlockKey)) {
            LogUtils.debug("FeedAdLoader", "PrepareAdBlockBy>>>>  " + block + "  " + adBlockKey);
        }
        EventLogger.event("ad_feeds_prepare")
                .addParam("item_type", String.valueOf(subAdSource))
                .addParam("item_name", networkName)
                .addParam("item_src", adBlock)
                .addParam("item_status", adBlockKey)
                .addParam("item_fmt", feedFormat)
                .send();
    }

    /**
     * Uses the same 1 to 5 block mapping as the prepare event. Keep the two switches in step if a
     * block is added.
     */
    public void reportAdFeedsShow(int subAdSource, String networkName, int block, String adBlockKey, String feedFormat) {
        String adBlock = null;
        switch (block) {
            case 1:
                adBlock = "trending_feed";
                break;
            case 2:
                adBlock = "status_feed";
                break;
            case 3:
                adBlock = "topic_page";
                break;
            case 4:
                adBlock = "exit_pop";
                break;
            case 5:
                adBlock = "status_detail";
                break;
            default:
                //block_name is null
                break;
        }
        // Logged only for a non-empty key; sending does not depend on it.
        if(!TextUtils.isEmpty(adBlockKey)) {
            LogUtils.debug("FeedAdLoader", "ShowAdBlockBy==  " + block + "  " + adBlockKey);
        }
        EventLogger.event("ad_feeds_show")
                .addParam("item_type", String.valueOf(subAdSource))
                .addParam("item_name", networkName)
                .addParam("item_src", adBlock)
                .addParam("item_status", adBlockKey)
                .addParam("item_fmt", feedFormat)
                .send();
    }

    /**
     * Uses the same block mapping as the other feed ad events, but carries no key or format.
     */
    public void reportAdFeedsClick(int subAdSource, String networkName, int block) {
        String adBlock = null;
        switch (block) {
            case 1:
                adBlock = "trending_feed";
                break;
            case 2:
                adBlock = "status_feed";
                break;
            case 3:
                adBlock = "topic_page";
                break;
            case 4:
                adBlock = "exit_pop";
                break;
            case 5:
                adBlock = "status_detail";
                break;
            default:
                //block_name is null
                break;
        }
        EventLogger.event("ad_feeds_click")
                .addParam("item_type", String.valueOf(subAdSource))
                .addParam("item_name", networkName)
                .addParam("item_src", adBlock)
                .send();
    }

    /**
     * Carries no block or item_src, only the ad source, network name and key.
     */
    public void reportAdInterstitialPrepare(int subAdSource, String networkName, String adBlockKey) {
        if(!TextUtils.isEmpty(adBlockKey)) {
            LogUtils.debug("FeedAdLoader", "PrepareAdBlockBy>>>>  " + adBlockKey);
        }
        EventLogger.event("ad_interstitial_prepare")
                .addParam("item_type", String.valueOf(subAdSource))
                .addParam("item_name", networkName)
                .addParam("item_status", adBlockKey)
                .send();
    }

    /**
     * Interstitial blocks use their own numbers, 6 to 8. For example, 7 gives
     * "detail_download_add", and anything else leaves item_src null.
     */
    public void reportAdInterstitialShow(int subAdSource, String networkName, int block, String adBlockKey) {
        String adBlock = null;
        switch (block) {
            case 6:
                adBlock = "feed_download_add";
                break;
            case 7:
                adBlock = "detail_download_add";
                break;
            case 8:
                adBlock = "my_post_download_add";
                break;
            default:
                //block_name is null
                break;
        }
        // The debug log depends only on the key being non-empty.
        if(!TextUtils.isEmpty(adBlockKey)) {
            LogUtils.debug("FeedAdLoader", "ShowAdBlockBy==  " + block + "  " + adBlockKey);
        }
        EventLogger.event("ad_interstitial_show")
                .addParam("item_type", String.valueOf(subAdSource))
                .addParam("item_name", networkName)
                .addParam("item_src", adBlock)
                .addParam("item_status", adBlockKey)
                .send();
    }

    /**
     * Sends only the ad source, as a decimal string.
     */
    public void reportAdInterstitialClick(int subAdSource) {
        EventLogger.event("ad_interstitial_click")
                .addParam("item_type", String.valueOf(subAdSource))
                .send();
    }

    /**
     * Sends the event name with no parameters.
     */
    public void reportVidgameRefresh() {
        EventLogger.event("vidgame_refresh").send();
    }
}
