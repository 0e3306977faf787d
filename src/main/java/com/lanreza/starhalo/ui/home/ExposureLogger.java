package com.lanreza.starhalo.ui.home;

import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.publish.EventLogger;

import java.util.Collection;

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

    /** Sends one event; a collection argument is sent as its size, a StatKeyProvider as its referer. */
    private static void send(String name, Object... keyValues) {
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
