/*
 * Reacts to a ready config by storing it in StatisticsManager and then flushing pending logs. init
 * must come first, because flushLogs reads the stored config.
 */
package com.ixnobex.feature.statistics;

import com.ixnobex.feature.statistics.config.ConfigListener;
import com.ixnobex.feature.statistics.config.StatisticsConfig;
import com.ixnobex.feature.statistics.util.StatisticsUtils;
import com.ixnobex.feature.statistics.inside.LogIpcClient;
import com.ixnobex.feature.statistics.inside.StatisticsDispatcher;

public class StatisticsInitializer implements ConfigListener {
    public void flushLogs() {
        StatisticsUtils.logDebug("--flush--log--");
        // When enabled, flushing goes through the IPC client; otherwise only the main process
        // flushes the dispatcher directly, and other processes do nothing.
        if (StatisticsManager.getConfig().isEnabled()) {
            LogIpcClient.flush();
        } else {
            if (LogIpcClient.isMainProcess(StatisticsManager.getContext())) {
                StatisticsDispatcher.getInstance().flush();
            }
        }
    }

    @Override
    public void onConfigReady(StatisticsConfig config) {
        StatisticsManager.getInstance().init(config);
        flushLogs();
    }
}
