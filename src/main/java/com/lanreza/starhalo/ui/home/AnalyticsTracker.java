/*
 * Sends analytics events through EventLogger. Each public method uses a fixed event name and pairs
 * its arguments with fixed parameter keys, then hands them to send. send walks those key/value
 * pairs, turns collections into their size and several page or provider types into their referer,
 * converts every value with String.valueOf and sends the event once. Both track overloads go
 * through reportTagClick, so all three produce the same tag_click event.
 */
package com.lanreza.starhalo.ui.home;

import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.entity.TagChildEntity;

import java.util.Collection;

/** Page and list statistics of the home, user, search and upload pages: each call sends one event. */
public class AnalyticsTracker {

    /**
     * Sends referer and item_name, the same keys that reportCategoryClick uses for its category.
     */
    public void logAddInfoClick(Object referer, Object itemName) {
        send("add_info_click", "referer", referer, "item_name", itemName);
    }

    public void logAvatarClick(Object referer) {
        send("avatar_click", "referer", referer);
    }

    /**
     * Sends exactly the same event and keys as reportTabShow.
     */
    public void logTabShow(Object tabName, Object itemSrc, Object referer) {
        send("tab_show", "item_name", tabName, "item_src", itemSrc, "referer", referer);
    }

    public void logUserPageOpen(Object referer, Object uid, Object itemSrc) {
        send("user_page_open", "referer", referer, "item_id", uid, "item_src", itemSrc);
    }

    public void reportAllowClick(Object referer) {
        send("allow_click", "referer", referer);
    }

    public void reportCategoryClick(Object referer, Object category) {
        send("category_click", "referer", referer, "item_name", category);
    }

    /**
     * The page is sent under the key referer; status goes under item_status.
     */
    public void reportEmpty(Object status, Object page) {
        send("empty", "item_status", status, "referer", page);
    }

    public void reportEmptyShow(Object referer) {
        send("empty_show", "referer", referer);
    }

    /**
     * A collection of tags is sent as its count under total_num, so a list of 5 tags gives "5".
     */
    public void reportExposedTags(Object tags, Object referer) {
        send("exposed_tags", "total_num", tags, "referer", referer);
    }

    public void reportExposedUsers(Object users, Object referer) {
        send("exposed_users", "total_num", users, "referer", referer);
    }

    public void reportExposedVideos(Object videos, Object page) {
        send("exposed_videos", "total_num", videos, "referer", page);
    }

    /**
     * Same keys as reportShowItems, plus the same add_source, under a different event name.
     */
    public void reportExposureItems(Object items, Object page, Object addSource) {
        send("exposure_items", "total_num", items, "referer", page, "add_source", addSource);
    }

    public void reportInviteClick(Object itemSrc, Object referer) {
        send("invite_click", "item_src", itemSrc, "referer", referer);
    }

    public void reportInviteClose(Object itemSrc, Object referer) {
        send("invite_close", "item_src", itemSrc, "referer", referer);
    }

    public void reportLocationDenied(Object referer) {
        send("location_denied", "referer", referer);
    }

    public void reportLocationDialogCancel(Object referer) {
        send("location_dialog_cancel", "referer", referer);
    }

    public void reportLocationDialogConfirm(Object referer) {
        send("location_dialog_confirm", "referer", referer);
    }

    public void reportLocationDialogShow(Object referer) {
        send("location_dialog_show", "referer", referer);
    }

    /**
     * The tab position is sent under item_name, the key that the tab-name events use.
     */
    public void reportMediaTab(Object tabPosition, Object itemSrc, Object referer) {
        send("media_tab", "item_name", tabPosition, "item_src", itemSrc, "referer", referer);
    }

    /**
     * noticeClick and noticeExposure send the same three keys, so a click and an exposure of one
     * notice can be matched.
     */
    public void reportNoticeClick(Object noticeId, Object tagId, Object referer) {
        send("notice_click", "item_id", noticeId, "tag_id", tagId, "referer", referer);
    }

    public void reportNoticeExposure(Object noticeId, Object tagId, Object referer) {
        send("notice_exposure", "item_id", noticeId, "tag_id", tagId, "referer", referer);
    }

    public void reportPageShow(Object referer) {
        send("page_show", "referer", referer);
    }

    public void reportPageState(Object status, Object referer) {
        send("page_state", "item_status", status, "referer", referer);
    }

    public void reportPostClick(Object referer) {
        send("post_click", "referer", referer);
    }

    /**
     * Five values in a fixed order: refresh type, page as referer, status, wait time and count as
     * total_num.
     */
    public void reportRefresh(Object refreshType, Object page, Object status, Object waitTime, Object count) {
        send("refresh", "item_type", refreshType, "referer", page, "item_status", status, "wait_time", waitTime, "total_num", count);
    }

    public void reportRetryClick(Object referer) {
        send("retry_click", "referer", referer);
    }

    /**
     * Sends the event with no parameters.
     */
    public void reportScanClick() {
        send("scan_click");
    }

    public void reportScanShow() {
        send("scan_show");
    }

    public void reportScrolledVideos(Object videos, Object page) {
        send("scrolled_videos", "total_num", videos, "referer", page);
    }

    public void reportSearchClick(Object referer) {
        send("search_click", "referer", referer);
    }

    public void reportSearchTab(Object tabName, Object itemSrc, Object referer) {
        send("search_tab", "item_name", tabName, "item_src", itemSrc, "referer", referer);
    }

    public void reportShowItems(Object items, Object page, Object addSource) {
        send("show_items", "total_num", items, "referer", page, "add_source", addSource);
    }

    public void reportShown(Object items, Object page) {
        send("shown", "total_num", items, "referer", page);
    }

    public void reportShownV2(Object items, Object page) {
        send("shown_v2", "total_num", items, "referer", page);
    }

    public void reportState(Object status, Object page) {
        send("state", "item_status", status, "referer", page);
    }

    public void reportTabSelected(Object tabName, Object itemSrc, Object referer) {
        send("tab_selected", "item_name", tabName, "item_src", itemSrc, "referer", referer);
    }

    public void reportTabShow(Object tabName, Object itemSrc, Object referer) {
        send("tab_show", "item_name", tabName, "item_src", itemSrc, "referer", referer);
    }

    public void reportTagClick(Object itemId, Object topTab, Object botTab, Object referer, Object tagId, Object tagName, Object itemSrc) {
        send("tag_click", "item_id", itemId, "top_tab", topTab, "bot_tab", botTab, "referer", referer, "tag_id", tagId, "tag_name", tagName, "item_src", itemSrc);
    }

    public void reportViewed(Object items, Object page) {
        send("viewed", "total_num", items, "referer", page);
    }

    /** A tag click (tag_click with the tag's id and name). */
    public void track(Object itemId, TagChildEntity tag, Object referer, Object itemSrc) {
        // Fills top_tab and bot_tab with empty strings and takes tag_id and tag_name from the
        // tag's hash and English name; tag must not be null, because it is dereferenced here.
        track(itemId, "", "", referer, tag.getTaghash(), tag.getTag_en(), itemSrc);
    }

    /** A tag click: the same params as reportTagClick. */
    public void track(Object itemId, Object topTab, Object botTab, Object referer, Object tagId, Object tagName, Object itemSrc) {
        reportTagClick(itemId, topTab, botTab, referer, tagId, tagName, itemSrc);
    }

    public void trackJoinGroupClick(Object referer) {
        send("join_group_click", "referer", referer);
    }

    /** Sends one event; a collection argument is sent as its size, a page or report-param provider as its referer. */
    static void send(String name, Object... keyValues) {
        EventBuilder builder = EventLogger.event(name);
        // Steps through the arguments two at a time; with an odd count, the last key has no value
        // and is skipped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            // The checks run in this order, so a value matching more than one type uses the first
            // match; a List of 3 items becomes "3" before the provider checks are reached.
            if (value instanceof Collection) {
                value = ((Collection<?>) value).size();
            } else if (value instanceof com.lanreza.starhalo.ui.home.StatKeyProvider) {
                value = ((com.lanreza.starhalo.ui.home.StatKeyProvider) value).getReferer();
            } else if (value instanceof PageTrackFragment) {
                value = ((PageTrackFragment) value).getReferer();
            } else if (value instanceof ReportInfoProvider) {
                value = ((ReportInfoProvider) value).getReferer();
            } else if (value instanceof DataCallback) {
                value = ((DataCallback) value).getReportReferer();
            }
            // Each key must be a String or the cast throws ClassCastException; a null value is
            // sent as the text "null".
            builder.addParam((String) keyValues[i], String.valueOf(value));
        }
        // The event is sent even with no parameters, as for scan_click.
        builder.send();
    }
}
