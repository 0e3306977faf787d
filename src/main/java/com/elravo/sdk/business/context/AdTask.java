/*
 * Holds one ad request: its slot, ad and load types, config, context and caller callback, plus a
 * random uuid and an uptime start stamp set when Builder.build runs. AdLoader2 branches on
 * isCacheLoad (type 1) and isPreloadLoad (type 2). It reports the outcome through notifyLoaded or
 * notifyFailure, and both do nothing when the callback is null.
 */
package com.elravo.sdk.business.context;

import android.app.Activity;
import android.os.SystemClock;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.bidding.PriceDispatcher;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class AdTask {
    private static final String TAG = "c";
    public int loadType;
    public int adType;
    public String slotKey;
    public String taskId;
    public SlotConfig slotConfig;
    /**
     * This is uptime in milliseconds, so it ignores wall-clock changes but does not count deep
     * sleep.
     */
    public long startTime;
    public boolean allowPreload;
    public String uuid;
    public BusinessContext context;
    public PriceDispatcher bidRequest;

    /**
     * A weak reference, so a queued task does not stop the Activity from being collected.
     */
    public WeakReference<Activity> activityRef;
    protected TaskCallback callback;

    private AdTask(Builder builder) {
        slotKey = builder.slotKey;
        loadType = builder.loadType;
        context = builder.context;
        activityRef = builder.activityRef;
        callback = builder.callback;
        slotConfig = builder.slotConfig;
        adType = builder.adType;
        uuid = UUID.randomUUID().toString();
        allowPreload = builder.allowPreload;
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Maps the slot's bidding_server setting inversely: 1 gives 0 and any other value gives 1, so
     * a slot with no setting (default 0) returns 1.
     */
    public final int getBiddingMode() {
        int iBiddingMode = context.getPool().getIntByPlacement(slotKey, "bidding_server", 0);
        int biddingMode = (iBiddingMode == 1 ? 0 : 1);
        return biddingMode;
    }

    public final String getConfigValue(int adnId) {
        return context.getListener().getConfigValue(adnId);
    }

    public final void notifyLoaded(BaseAdAdapter adn) {
        if (callback != null) {
            callback.onLoaded(adn);
        }
    }

    public final void notifyFailure(AdError2 error) {
        if (callback != null) {
            callback.onFailed(error);
        }
    }

    public final boolean isCacheLoad() {
        return loadType == 1;
    }

    public final boolean isPreloadLoad() {
        return loadType == 2;
    }

    /**
     * Fields are set directly, and build copies them without checks.
     */
    public static final class Builder {
        public int loadType;
        public String slotKey;
        public BusinessContext context;
        WeakReference<Activity> activityRef;
        public TaskCallback callback;
        public int adType;
        /**
         * Each builder starts with a fresh SlotConfig, so slotConfig is not null unless it is
         * replaced.
         */
        SlotConfig slotConfig = new SlotConfig();
        public boolean allowPreload;

        public Builder withActivity(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
            return this;
        }

        public AdTask build() {
            return new AdTask(this);
        }
    }

    public interface TaskCallback {
        void onLoaded(BaseAdAdapter adn);

        void onFailed(AdError2 error);
    }
}
