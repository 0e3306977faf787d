/*
 * Collects launch-time analytics for the app. init fills the shared CommonParams with header
 * values and app identity, resyncs the push token once a day has passed since the last sync, and
 * records the install time once. trackLaunch then reports a push-message click when the launch
 * came from a push, followed by a home launch. Both reports are built from the launch intent's
 * extras and an optional DispatchEvent. Values stored through SpUtils carry state between
 * launches: the last sync, install, recent and first-of-day launch times, and the daily launch
 * count.
 */
package com.lanreza.starhalo.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnobex.feature.base.host.AppInfo;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.library.base.util.TimeUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.account.StyleTracker;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.entity.DispatchEvent;
import com.lanreza.starhalo.service.MyFirebaseMessagingService;
import com.lanreza.starhalo.utils.SpUtils;

public class AppLaunchTracker {

    /**
     * Calls init on CommonParams before putting any values into it. country and cou both take the
     * k_cou header, and channel and sub_channel both take the same app id.
     */
    public static void init(Context context) {
        CommonParams.getInstance().init(context);
        CommonParams.getInstance().put("country", HeaderMap.getInstance().getHeader("k_cou"));
        CommonParams.getInstance().put("channel", ServiceLocator.get(AppInfo.class).getAppId());
        CommonParams.getInstance().put("sub_channel", ServiceLocator.get(AppInfo.class).getAppId());
        CommonParams.getInstance().put("cou", HeaderMap.getInstance().getHeader("k_cou"));
        CommonParams.getInstance().put("reg", HeaderMap.getInstance().getHeader("k_reg"));
        CommonParams.getInstance().put("os", HeaderMap.getInstance().getHeader("k_os"));
        CommonParams.getInstance().put("net", HeaderMap.getInstance().getHeader("k_net"));
        CommonParams.getInstance().put("version", HeaderMap.getInstance().getHeader("k_ver"));
        CommonParams.getInstance().put("name", StarHaloApplication.getInstance().getString(R.string.app_name));
        CommonParams.getInstance().put("version_code", HeaderMap.getInstance().getHeader("k_verc"));
        // sync the push token at most once a day
        if (System.currentTimeMillis() - SpUtils.getLong("k_sync_time") >= 86400000L) {
            // The sync time is written after the try block, so a token update that throws still
            // waits a full 86,400,000 ms (24 h) before the next attempt.
            try {
                MyFirebaseMessagingService.updateTokenOnServer(FirebaseInstanceId.getInstance().getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SpUtils.putLong("k_sync_time", System.currentTimeMillis());
        }
        // Written only while the stored value is zero or negative, so the first init records the
        // install time and later calls leave it unchanged.
        if (SpUtils.getLong("k_install_time") <= 0L) {
            SpUtils.putLong("k_install_time", System.currentTimeMillis());
        }
    }

    /**
     * The push click is reported before the home launch, and both read the same intent and event.
     */
    public static void trackLaunch(Intent intent, DispatchEvent event) {
        reportPushClick(intent, event);
        reportHomeLaunch(intent, event);
    }

    /**
     * The referer stays empty when there is no event. The item id comes from the intent's item_id
     * extra, else the event's itemId, else its userId.
     */
    public static void reportHomeLaunch(Intent intent, DispatchEvent event) {
        SpUtils.putLong("k_recent_launch_time", System.currentTimeMillis());
        long dayLaunchTime = SpUtils.getLong("k_day_launch_time");
        String referer = "";
        String itemId = intent.getStringExtra("item_id");
        if (event != null) {
            referer = event.getParams("referer");
            if (TextUtils.isEmpty(itemId)) {
                itemId = event.getParams("itemId");
                if (TextUtils.isEmpty(itemId)) {
                    itemId = event.getParams("userId");
                }
            }
        }
        // Counter example: three launches on one day store 1, then 2, then 3, so home_launch sends
        // save_num "3". The counter is written before home_launch is built, so save_num includes
        // the current launch.
        if (TimeUtils.isNewDay(dayLaunchTime)) {
            // first launch of the day resets the daily launch counter
            SpUtils.putInt("k_home_launch_times", 1);
            EventLogger.create("day_fist_launch").put("referer", referer).put("item_id", itemId)
                    .put("item_src", event == null ? "" : event.getmDataUri().toString()).report();
            SpUtils.putLong("k_day_launch_time", System.currentTimeMillis());
        } else {
            // Reading with a default of 1 means a missing counter is stored as 2 on a same-day
            // launch.
            SpUtils.putInt("k_home_launch_times",
                    SpUtils.getInt("k_home_launch_times", 1) + 1);
        }
        EventLogger.create("home_launch").put("referer", referer).put("item_id", itemId)
                .put("item_src", event == null ? "" : event.getmDataUri().toString())
                .put("save_num", String.valueOf(SpUtils.getInt("k_home_launch_times", 1))).report();
        // A push or share referer also sets the StyleTracker style. Any other referer, including
        // an empty one, leaves the style as it was.
        if (MyFirebaseMessagingService.getPushType().equals(referer)) {
            StyleTracker.setStyle(StyleTracker.push);
        } else if ("share".equals(referer)) {
            StyleTracker.setStyle(StyleTracker.share);
        }
    }

    /**
     * Only a launch whose event referer matches the push type is reported. Item id, ser_type and
     * message_id prefer the event's parameters and fall back to the intent's extras, while
     * item_name, item_type and item_fmt come from the intent alone.
     */
    private static void reportPushClick(Intent intent, DispatchEvent event) {
        if (event == null) {
            return;
        }
        String referer = event.getParams("referer");
        if (!TextUtils.isEmpty(referer) && referer.equals(MyFirebaseMessagingService.getPushType())) {
            String eventItemId = event.getParams("itemId");
            String itemId = TextUtils.isEmpty(eventItemId) ? intent.getStringExtra("item_id") : eventItemId;
            String eventSerType = event.getParams("ser_type");
            String serType = TextUtils.isEmpty(eventSerType) ? intent.getStringExtra("ser_type") : eventSerType;
            String eventMessageId = event.getParams("message_id");
            String messageId = TextUtils.isEmpty(eventMessageId) ? intent.getStringExtra("message_id") : eventMessageId;
            EventLogger.create("pushmsg_click").put("item_id", itemId).put("message_id", messageId)
                    .put("item_name", intent.getStringExtra("item_name"))
                    .put("item_type", intent.getStringExtra("item_type")).put("ser_type", serType)
                    .put("item_fmt", intent.getStringExtra("item_fmt")).put("item_src", event.getmDataUri().toString()).report();
        }
    }
}
