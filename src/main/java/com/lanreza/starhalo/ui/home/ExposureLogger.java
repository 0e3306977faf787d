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

    public void logTagClick(Object arg0, Object arg1, Object arg2, Object referer, Object tag_hash, Object tag, Object source) {
        send("tag_click", "arg0", arg0, "arg1", arg1, "arg2", arg2, "referer", referer, "tag_hash", tag_hash, "tag", tag, "source", source);
    }

    public void logTagExposure(Object shownTags, Object referer, Object source) {
        send("tag_exposure", "shownTags", shownTags, "referer", referer, "source", source);
    }

    private static void send(String name, Object... keyValues) {
        AnalyticsTracker.send(name, keyValues);
    }
}
