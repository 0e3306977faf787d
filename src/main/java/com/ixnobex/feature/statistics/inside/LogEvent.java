/*
 * Builds one analytics event as a string map and routes it either through the content provider or
 * straight to the dispatcher. The constructor fills the common fields, putParam and putAllParams
 * add to them, and send picks the route from the config and the current process.
 */
package com.ixnobex.feature.statistics.inside;

import android.text.TextUtils;

import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.statistics.StatisticsManager;
import com.ixnobex.feature.statistics.util.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LogEvent implements EventBuilder {
    private HashMap<String, String> params;
    private int priority = 0;

    @Override
    public EventBuilder addParam(String key, String value) {
        return putParam(key, value);
    }

    @Override
    public EventBuilder addParams(Map param) {
        return putAllParams(param);
    }

    public LogEvent(String action) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        this.params.put("action", action);
        // Common fields: creation time in ms, the value the manager holds as device id, a random
        // UUID as log_id, and the app version name and code.
        this.params.put("logtime", String.valueOf(System.currentTimeMillis()));
        this.params.put("net", StatisticsManager.getInstance().getDeviceId());
        this.params.put("log_id", UUID.randomUUID().toString());
        this.params.put("ver", StatisticsUtils.getVersionName(StatisticsManager.getContext()));
        this.params.put("verc", StatisticsUtils.getVersionCode(StatisticsManager.getContext()));
    }

    public LogEvent putParam(String key, String value) {
        String cleanValue = value;
        if (!TextUtils.isEmpty(value)) {
            // Removes each slash followed by a newline; null and empty values are stored as they
            // are.
            cleanValue = value.replace("/\n", "");
        }
        this.params.put(key, cleanValue);
        return this;
    }

    public LogEvent putAllParams(Map<String, String> paramMap) {
        if (paramMap == null) {
            return this;
        }
        // putAll overwrites any common field with the same key, such as action or logtime.
        this.params.putAll(paramMap);
        return this;
    }

    public LogEvent setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public void send() {
        // When the config is enabled, every event goes through LogIpcClient to the provider.
        // Otherwise the event is logged only in the main process and dropped in any other.
        if (StatisticsManager.getConfig().isEnabled()) {
            LogIpcClient.addLog(this.params, this.priority);
            return;
        }
        if (LogIpcClient.isMainProcess(StatisticsManager.getContext())) {
            StatisticsDispatcher.getInstance().log(this.params, this.priority);
        }
    }
}
