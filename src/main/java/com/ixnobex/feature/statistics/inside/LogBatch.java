/*
 * Collects event maps in memory until they are due and turns them into the text payload the
 * uploader encrypts. Gson writes the batch into the local cache under log_time and log_maps, and
 * the uploader reads it back the same way. After each addLog the dispatcher calls shouldUpload to
 * decide whether to hand the batch off.
 */
package com.ixnobex.feature.statistics.inside;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixnobex.feature.statistics.StatisticsManager;
import com.ixnobex.feature.statistics.util.StatisticsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LogBatch {
    @SerializedName("log_time")
    private long logTime;
    @SerializedName("log_maps")
    private List<Map<String, String>> logMaps;

    public long getLogTime() {
        return logTime;
    }

    public List<Map<String, String>> getLogMaps() {
        return this.logMaps;
    }

    public void addLog(Map<String, String> param) {
        if (param == null) {
            return;
        }
        if (this.logMaps == null) {
            this.logMaps = new ArrayList();
            // logTime is set only when the list is created, so it is the time of the first log and
            // the timeout counts from the oldest entry.
            this.logTime = System.currentTimeMillis();
        }
        this.logMaps.add(param);
        // In debug mode each entry is written to the debug log, except action and keys in the
        // allowed-keys set.
        if (StatisticsManager.getConfig().isDebug()) {
            StatisticsUtils.logAdd("---action[" + param.get("action") + "]");
            for (Map.Entry<String, String> entry : param.entrySet()) {
                if ("action".equals(entry.getKey())) {
                    continue;
                }
                if (StatisticsManager.getConfig().getAllowedKeys() != null && StatisticsManager.getConfig().getAllowedKeys().contains(entry.getKey())) {
                    continue;
                }
                StatisticsUtils.logAdd("---add:" + entry.getKey() + "=" + entry.getValue());
            }
            StatisticsUtils.logAdd("------------------------");
        }
    }

    public boolean shouldUpload() {
        if (this.logMaps == null) {
            return false;
        }
        // Example: with a batch size of 20, the 20th log makes the batch due at once. With 5 logs
        // and a 30000 ms timeout, it becomes due once the first log is more than 30 s old.
        if (this.logMaps.size() >= StatisticsManager.getConfig().getBatchSize()) {
            return true;
        }
        if (this.logMaps.size() > 0) {
            return System.currentTimeMillis() - this.logTime > StatisticsManager.getConfig().getTimeoutMs();
        }
        return false;
    }

    public String toPayload() {
        if (this.logMaps == null) {
            return "";
        }
        String payload = "";
        Iterator<Map<String, String>> iterator = this.logMaps.iterator();
        while (iterator.hasNext()) {
            // Example: logs {a=1, b=2} and {c=3} give "a=1`b=2|#|c=3|#|", with pairs in map
            // iteration order.
            payload = payload + encodeEntry(iterator.next());
        }
        return payload;
    }

    // Encodes one log as key=value pairs joined by '`' and terminated by "|#|".
    private String encodeEntry(Map<String, String> param) {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Pairs with an empty key or an empty value are left out of the payload.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            builder.append(key);
            builder.append("=");
            builder.append(value);
            builder.append("`");
        }
        // Removes the '`' after the last pair before the terminator is added.
        builder.deleteCharAt(builder.length() - 1);
        builder.append("|#|");
        return builder.toString();
    }
}
