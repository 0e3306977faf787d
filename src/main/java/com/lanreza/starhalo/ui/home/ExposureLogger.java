/*
 * Sends one analytics event per call: each public method pairs a fixed event name and fixed
 * parameter keys with its arguments, then send forwards them to AnalyticsTracker. The arguments
 * are plain Objects and are passed on as given.
 */
package com.lanreza.starhalo.ui.home;

/** Exposure and click statistics of the login and explore pages: each call sends one event. */
public class ExposureLogger {

    public void logGuestExposure(Object referer) {
        send("guest_exposure", "referer", referer);
    }

    public void logGuestLoginClick(Object referer) {
        send("guest_login_click", "referer", referer);
    }

    public void logLoginClick(Object referer) {
        send("login_click", "referer", referer);
    }

    public void logPageView(Object referer) {
        send("page_view", "referer", referer);
    }

    public void logPhoneExposure(Object referer) {
        send("phone_exposure", "referer", referer);
    }

    public void logPhoneLoginClick(Object referer) {
        send("phone_login_click", "referer", referer);
    }

    public void logSkipClick(Object referer) {
        send("skip_click", "referer", referer);
    }

    /**
     * Seven key/value pairs in one flat list, each key followed by the argument it labels.
     */
    public void logTagClick(Object itemId, Object topTab, Object botTab, Object referer, Object tagId, Object tagName, Object itemSrc) {
        send("tag_click", "item_id", itemId, "top_tab", topTab, "bot_tab", botTab, "referer", referer, "tag_id", tagId, "tag_name", tagName, "item_src", itemSrc);
    }

    /**
     * The tags argument goes out under the key total_num.
     */
    public void logTagExposure(Object tags, Object referer, Object itemSrc) {
        send("tag_exposure", "total_num", tags, "referer", referer, "item_src", itemSrc);
    }

    /**
     * keyValues alternates key, value, key, value, the way every method here builds it.
     */
    private static void send(String name, Object... keyValues) {
        AnalyticsTracker.send(name, keyValues);
    }
}
