package com.lanreza.starhalo.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnobex.library.base.util.DateUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.common.AppInfo;
import com.lanreza.starhalo.config.ChannelConfig;
import com.lanreza.starhalo.entity.DispatchEvent;
import com.lanreza.starhalo.launch.LaunchCounter;
import com.lanreza.starhalo.launch.LaunchSource;
import com.lanreza.starhalo.service.MyFirebaseMessagingService;
import com.lanreza.starhalo.stat.StatEvent;
import com.lanreza.starhalo.utils.PrefUtils;

public class AppLaunchTracker {

    /**
     * Fills the shared report parameters from AppInfo and ChannelConfig, re-uploads the push token
     * at most once a day, and records the install time once.
     */
    public static void init(Context context) {
        CommonParams.getInstance().init(context);
        CommonParams.getInstance().put("country", AppInfo.getInstance().get("k_cou"));
        CommonParams.getInstance().put("channel", ChannelConfig.getInstance().getChannel());
        CommonParams.getInstance().put("sub_channel", ChannelConfig.getInstance().getChannel());
        CommonParams.getInstance().put("cou", AppInfo.getInstance().get("k_cou"));
        CommonParams.getInstance().put("reg", AppInfo.getInstance().get("k_reg"));
        CommonParams.getInstance().put("os", AppInfo.getInstance().get("k_os"));
        CommonParams.getInstance().put("net", AppInfo.getInstance().get("k_net"));
        CommonParams.getInstance().put("version", AppInfo.getInstance().get("k_ver"));
        CommonParams.getInstance().put("name", StarHaloApplication.getInstance().getString(R.string.app_name));
        CommonParams.getInstance().put("version_code", AppInfo.getInstance().get("k_verc"));
        // sync the push token at most once a day
        if (System.currentTimeMillis() - PrefUtils.getLong("k_sync_time") >= 86400000L) {
            try {
                MyFirebaseMessagingService.uploadToken(FirebaseInstanceId.a().d());
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrefUtils.put("k_sync_time", System.currentTimeMillis());
        }
        // The install time is only written while unset (zero or less), so the first init keeps it
        // for good.
        if (PrefUtils.getLong("k_install_time") <= 0L) {
            PrefUtils.put("k_install_time", System.currentTimeMillis());
        }
    }

    /**
     * The push click is reported before the home launch.
     */
    public static void onLaunch(Intent intent, DispatchEvent event) {
        reportPushClick(intent, event);
        reportHomeLaunch(intent, event);
    }

    /**
     * The recent launch time is always written first. The item id comes from the intent extra,
     * then the event's itemId, then its userId. Referer stays "" when there is no event.
     */
    public static void reportHomeLaunch(Intent intent, DispatchEvent event) {
        PrefUtils.put("k_recent_launch_time", System.currentTimeMillis());
        long dayLaunchTime = PrefUtils.getLong("k_day_launch_time");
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
        // The day start time is only moved on the first launch of a day. Later launches compare
        // against it.
        if (DateUtils.isNewDay(dayLaunchTime)) {
            // first launch of the day resets the daily launch counter
            PrefUtils.put("k_home_launch_times", 1);
            StatEvent.create("day_fist_launch").put("referer", referer).put("item_id", itemId)
                    .put("item_src", event == null ? "" : event.getmDataUri().toString()).report();
            PrefUtils.put("k_day_launch_time", System.currentTimeMillis());
        } else {
            // A missing count reads as 1, so the first increment stores 2.
            PrefUtils.put("k_home_launch_times",
                    PrefUtils.getInt("k_home_launch_times", 1) + 1);
        }
        // save_num includes this launch, e.g. the third launch of the day sends "3".
        StatEvent.create("home_launch").put("referer", referer).put("item_id", itemId)
                .put("item_src", event == null ? "" : event.getmDataUri().toString())
                .put("save_num", String.valueOf(PrefUtils.getInt("k_home_launch_times", 1))).report();
        // Both checks can take a null referer without throwing.
        if (LaunchSource.getReferer().equals(referer)) {
            LaunchCounter.record(3);
        } else if ("share".equals(referer)) {
            LaunchCounter.record(22);
        }
    }

    /**
     * Reports a push click only when the event's referer equals the push referer. Item id,
     * ser_type and message_id prefer event params and fall back to intent extras. Name, type and
     * format come only from the intent.
     */
    private static void reportPushClick(Intent intent, DispatchEvent event) {
        if (event == null) {
            return;
        }
        String referer = event.getParams("referer");
        if (!TextUtils.isEmpty(referer) && referer.equals(MyFirebaseMessagingService.getPushReferer())) {
            String eventItemId = event.getParams("itemId");
            String itemId = TextUtils.isEmpty(eventItemId) ? intent.getStringExtra("item_id") : eventItemId;
            String eventSerType = event.getParams("ser_type");
            String serType = TextUtils.isEmpty(eventSerType) ? intent.getStringExtra("ser_type") : eventSerType;
            String eventMessageId = event.getParams("message_id");
            String messageId = TextUtils.isEmpty(eventMessageId) ? intent.getStringExtra("message_id") : eventMessageId;
            StatEvent.create("pushmsg_click").put("item_id", itemId).put("message_id", messageId)
                    .put("item_name", intent.getStringExtra("item_name"))
                    .put("item_type", intent.getStringExtra("item_type")).put("ser_type", serType)
                    .put("item_fmt", intent.getStringExtra("item_fmt")).put("item_src", event.getmDataUri().toString()).report();
        }
    }
}
