// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers; it plays through android.media.MediaPlayer or a decoder plan.
package com.kk.taurus.playerbase.config;

import com.kk.taurus.playerbase.entity.DecoderPlan;

import java.util.LinkedHashMap;
import java.util.Map;

/** The decoder plans: plan 0 is the built-in MediaPlayer one; the default plan decodes every new video view. */
public final class PlayerConfig {
    public static final int DEFAULT_PLAN_ID = 0;

    private static final Map<Integer, DecoderPlan> PLANS = new LinkedHashMap<>();
    private static int defaultPlanId = DEFAULT_PLAN_ID;
    private static boolean useDefaultNetworkEventProducer;

    static {
        PLANS.put(DEFAULT_PLAN_ID, new DecoderPlan(DEFAULT_PLAN_ID,
                "com.kk.taurus.playerbase.player.SysMediaPlayer", "MediaPlayer"));
    }

    private PlayerConfig() {
    }

    public static synchronized void addDecoderPlan(DecoderPlan plan) {
        PLANS.put(plan.getIdNumber(), plan);
    }

    public static synchronized void setDefaultPlanId(int planId) {
        defaultPlanId = planId;
    }

    public static synchronized DecoderPlan getDefaultPlan() {
        DecoderPlan plan = PLANS.get(defaultPlanId);
        return plan != null ? plan : PLANS.get(DEFAULT_PLAN_ID);
    }

    /** Whether video views report network changes to their receivers (none here: no network producer). */
    public static void setUseDefaultNetworkEventProducer(boolean use) {
        useDefaultNetworkEventProducer = use;
    }

    public static boolean isUseDefaultNetworkEventProducer() {
        return useDefaultNetworkEventProducer;
    }
}
