/*
 * Sends analytics events to the app events logger, but only for names in a fixed allow set and
 * only when a parameter map is given. Parameters are copied into a Bundle first and the shared
 * request headers are added after them, so a header overwrites a parameter that has the same key.
 */
package com.lanreza.starhalo.statistics.event;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.manager.RequestParams;
import com.lanreza.starhalo.app.StarHaloApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class EventTracker {
    private static HashSet<String> allowedEvents = new HashSet<>();

    static {
        // logEvent drops any event name not in this set without reporting it.
        allowedEvents.add("video_list_play");
        allowedEvents.add("video_list_download");
        allowedEvents.add("video_list_share");
        allowedEvents.add("video_list_show");
        allowedEvents.add("video_list_click");
        allowedEvents.add("login_succ");
        allowedEvents.add("me_click");
        allowedEvents.add("comments_send_succ");
        allowedEvents.add("upload_succ");
        allowedEvents.add("follow_click");
        allowedEvents.add("pushmsg_analysis");
    }

    public static void logEvent(String eventName, HashMap<String, String> map) {
        if (map != null && isAllowedEvent(eventName)) {
            Bundle bundle = new Bundle();
            if (map != null) {
                for(String key : map.keySet()) {
                    bundle.putString(key,  map.get(key));
                }
                Map<String, String> headers = ServiceLocator.get(RequestParams.class).getHeaders();
                for (String key : headers.keySet()) {
                    bundle.putString(key, headers.get(key));
                }
            }
            // A new logger is created from the application instance on every call.
            AppEventsLogger.newLogger(StarHaloApplication.getInstance()).logEvent(eventName,bundle);
        }
    }

    private static boolean isAllowedEvent(String event) {
        return allowedEvents.contains(event);
    }
}
