/*
 * Builds a flat string map for each of three mediator event kinds and sends it through
 * EventLogger.event(...).addParams(...).send(). LinkedHashMap keeps the keys in insertion order.
 * Numbers are turned into decimal strings before they go in.
 */
package com.ixnobex.feature.ad.mediator.stats;

import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo;
import com.ixnobex.feature.base.publish.EventLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mediator events: ad pulls per network, ad actions (impression, click, close) and config updates.
 * Each event is one flat parameter map sent through the program's EventLogger.
 */
public class MediatorStats {

    /**
     * count, code and duration go in through String.valueOf, so a duration of 1500 becomes "1500";
     * null string arguments are put in as null values.
     */
    public static void reportPull(String platform, String format, String result, String placementId,
                                  String unitId, int count, int code, long duration, String traceId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("platform", platform);
        params.put("format", format);
        params.put("result", result);
        params.put("placement_id", placementId);
        params.put("unit_id", unitId);
        params.put("count", String.valueOf(count));
        params.put("code", String.valueOf(code));
        params.put("duration", String.valueOf(duration));
        params.put("trace_id", traceId);
        report("ad_mediator_pull", params);
    }

    /**
     * adInfo must not be null, because its platform and ad type are read here.
     */
    public static void reportAction(String action, String placementId, String unitId, AdInfo adInfo,
                                    String traceId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", action);
        params.put("placement_id", placementId);
        params.put("unit_id", unitId);
        params.put("platform", adInfo.getPlatform());
        params.put("ad_type", adInfo.getAdType());
        params.put("trace_id", traceId);
        report("ad_mediator_action", params);
    }

    public static void reportConfigUpdate(String result, String versioncode, int code) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("result", result);
        params.put("version_code", versioncode);
        params.put("code", String.valueOf(code));
        report("ad_mediator_config", params);
    }

    /**
     * Uses one builder per event: the event name first, then all params, then send.
     */
    private static void report(String event, Map<String, String> params) {
        EventLogger.event(event).addParams(params).send();
    }
}
