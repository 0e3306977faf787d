package com.lanreza.starhalo.ui.home;

import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.publish.EventLogger;

import java.util.Collection;

/** Page and list statistics of the home, user, search and upload pages: each call sends one event. */
public class AnalyticsTracker {

    public void logAddInfoClick(Object referer, Object age) {
        send("add_info_click", "referer", referer, "age", age);
    }

    public void logAvatarClick(Object referer) {
        send("avatar_click", "referer", referer);
    }

    public void logTabShow(Object pose, Object user, Object referer) {
        send("tab_show", "pose", pose, "user", user, "referer", referer);
    }

    public void logUserPageOpen(Object referer, Object uid, Object click) {
        send("user_page_open", "referer", referer, "uid", uid, "click", click);
    }

    public void reportAllowClick(Object referer) {
        send("allow_click", "referer", referer);
    }

    public void reportCategoryClick(Object referer, Object cate1) {
        send("category_click", "referer", referer, "cate1", cate1);
    }

    public void reportEmpty(Object blank, Object arg1) {
        send("empty", "blank", blank, "arg1", arg1);
    }

    public void reportEmptyShow(Object referer) {
        send("empty_show", "referer", referer);
    }

    public void reportExposedTags(Object exposedTags, Object referer) {
        send("exposed_tags", "exposedTags", exposedTags, "referer", referer);
    }

    public void reportExposedUsers(Object exposedUsers, Object referer) {
        send("exposed_users", "exposedUsers", exposedUsers, "referer", referer);
    }

    public void reportExposedVideos(Object exposedVideos, Object reportParamProvider) {
        send("exposed_videos", "exposedVideos", exposedVideos, "reportParamProvider", reportParamProvider);
    }

    public void reportExposureItems(Object displayedItems, Object arg1, Object arg2) {
        send("exposure_items", "displayedItems", displayedItems, "arg1", arg1, "arg2", arg2);
    }

    public void reportInviteClick(Object me, Object referer) {
        send("invite_click", "me", me, "referer", referer);
    }

    public void reportInviteClose(Object arg0, Object referer) {
        send("invite_close", "arg0", arg0, "referer", referer);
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

    public void reportMediaTab(Object valueOf, Object upload, Object referer) {
        send("media_tab", "valueOf", valueOf, "upload", upload, "referer", referer);
    }

    public void reportNoticeClick(Object id, Object taghash, Object referer) {
        send("notice_click", "id", id, "taghash", taghash, "referer", referer);
    }

    public void reportNoticeExposure(Object id, Object taghash, Object referer) {
        send("notice_exposure", "id", id, "taghash", taghash, "referer", referer);
    }

    public void reportPageShow(Object referer) {
        send("page_show", "referer", referer);
    }

    public void reportPageState(Object empty, Object referer) {
        send("page_state", "empty", empty, "referer", referer);
    }

    public void reportPostClick(Object referer) {
        send("post_click", "referer", referer);
    }

    public void reportRefresh(Object refreshType, Object arg1, Object succ, Object arg3, Object size) {
        send("refresh", "refreshType", refreshType, "arg1", arg1, "succ", succ, "arg3", arg3, "size", size);
    }

    public void reportRetryClick(Object referer) {
        send("retry_click", "referer", referer);
    }

    public void reportScanClick() {
        send("scan_click");
    }

    public void reportScanShow() {
        send("scan_show");
    }

    public void reportScrolledVideos(Object scrolledVideos, Object reportParamProvider) {
        send("scrolled_videos", "scrolledVideos", scrolledVideos, "reportParamProvider", reportParamProvider);
    }

    public void reportSearchClick(Object referer) {
        send("search_click", "referer", referer);
    }

    public void reportSearchTab(Object tab, Object search, Object referer) {
        send("search_tab", "tab", tab, "search", search, "referer", referer);
    }

    public void reportShowItems(Object visibleItems, Object arg1, Object arg2) {
        send("show_items", "visibleItems", visibleItems, "arg1", arg1, "arg2", arg2);
    }

    public void reportShown(Object recordedItems, Object arg1) {
        send("shown", "recordedItems", recordedItems, "arg1", arg1);
    }

    public void reportShownV2(Object recordedItemsV2, Object arg1) {
        send("shown_v2", "recordedItemsV2", recordedItemsV2, "arg1", arg1);
    }

    public void reportState(Object empty, Object reportParamProvider) {
        send("state", "empty", empty, "reportParamProvider", reportParamProvider);
    }

    public void reportTabSelected(Object pageTag, Object tag, Object referer) {
        send("tab_selected", "pageTag", pageTag, "tag", tag, "referer", referer);
    }

    public void reportTabShow(Object tabName, Object home, Object referer) {
        send("tab_show", "tabName", tabName, "home", home, "referer", referer);
    }

    public void reportTagClick(Object arg0, Object arg1, Object arg2, Object popReferer, Object tag_hash, Object tag_en, Object other) {
        send("tag_click", "arg0", arg0, "arg1", arg1, "arg2", arg2, "popReferer", popReferer, "tag_hash", tag_hash, "tag_en", tag_en, "other", other);
    }

    public void reportViewed(Object pendingReportItems, Object arg1) {
        send("viewed", "pendingReportItems", pendingReportItems, "arg1", arg1);
    }

    public void track(Object arg0, Object info, Object arg2, Object historyRcm) {
        send("track", "arg0", arg0, "info", info, "arg2", arg2, "historyRcm", historyRcm);
    }

    public void track(Object arg0, Object name, Object home, Object referer, Object taghash, Object tag_en, Object trending_tag) {
        send("track", "arg0", arg0, "name", name, "home", home, "referer", referer, "taghash", taghash, "tag_en", tag_en, "trending_tag", trending_tag);
    }

    public void trackJoinGroupClick(Object referer) {
        send("join_group_click", "referer", referer);
    }

    /** Sends one event; a collection argument is sent as its size, a StatKeyProvider as its referer. */
    static void send(String name, Object... keyValues) {
        EventBuilder builder = EventLogger.event(name);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof Collection) {
                value = ((Collection<?>) value).size();
            } else if (value instanceof com.lanreza.starhalo.ui.home.StatKeyProvider) {
                value = ((com.lanreza.starhalo.ui.home.StatKeyProvider) value).getReferer();
            }
            builder.addParam((String) keyValues[i], String.valueOf(value));
        }
        builder.send();
    }
}
