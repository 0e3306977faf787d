/*
 * Builds the statistics configuration at startup and hands it to the ConfigListener obtained from
 * ServiceLocator, with a new instance of this class as the log callback, so events it reports come
 * back through logEvent and go on to EventTracker.
 */
package com.lanreza.starhalo.analytics;

import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.statistics.config.ConfigListener;
import com.ixnobex.feature.statistics.config.LogCallback;
import com.ixnobex.feature.statistics.config.StatisticsConfig;
import com.ixnobex.library.base.report.ReportKeys;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.statistics.event.EventTracker;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.HashMap;

public class StatisticsReporter implements LogCallback
{
    public static void init()
    {
        // Debug output follows a stored preference that is off when never set.
        boolean showDebugLog = SpUtils.getBoolean("KEY_SHOW_STAT_REPORT", false);
        StatisticsConfig config = new StatisticsConfig.Builder()
                .setCallback(new StatisticsReporter())
                .setServerUrl(ServerHosts.getLogHost())
                .setLogPath("/api/log/addlogs_public")
                .setDebug(showDebugLog)
                .setAllowedKeys(ReportKeys.commonKeys)
                .build();
        ServiceLocator.get(ConfigListener.class).onConfigReady(config);
    }

    /**
     * Pass-through that starts an event builder for the given event name.
     */
    public static EventBuilder getHost(String event) {
        return EventLogger.event(event);
    }

    @Override
    public void logEvent(String event, HashMap<String,String> map)
    {
        try {
            // Any exception from the tracker is printed and swallowed, so a failing tracker never
            // reaches the code that logged the event.
            EventTracker.logEvent(event, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
