/*
 * Carries the settings the statistics code reads through StatisticsManager.getConfig: server URL
 * and log path, enabled and debug switches, batch size, timeout, an allowed-key set and a
 * callback. The fields have no setters. Instances are filled only by Builder.build, which copies
 * the builder's current values into a fresh config, so later changes to the builder leave configs
 * already built as they were.
 */
package com.ixnobex.feature.statistics.config;

import java.util.Set;

/**
 * SDK初始化配置参数
 */
public class StatisticsConfig {
    private String serverUrl;
    private String logPath;
    private boolean enabled;
    private boolean debug;
    private Set<String> allowedKeys;
    private int batchSize;
    private int timeoutMs;
    private LogCallback callback;

    public String getServerUrl() {
        return serverUrl;
    }

    public String getLogPath() {
        return logPath;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public LogCallback getCallback() {
        return callback;
    }

    public Set<String> getAllowedKeys() {
        return allowedKeys;
    }

    /**
     * Starts from defaults: batch size 10, timeout 3000 ms, debug and enabled off, no callback and
     * a null allowed-key set. enabled, batch size and timeout have no setter, so built configs
     * always carry these defaults for them.
     */
    public static class Builder {
        private String serverUrl = "http://203.0.113.10:8009";
        private LogCallback callback;
        private String logPath = "/api/app_log/addlogs";
        private boolean enabled = false;
        private boolean debug = false;
        private int batchSize = 10;
        private int timeoutMs = 3000;
        private Set<String> allowedKeys;

        public Builder() {
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setCallback(LogCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setLogPath(String logPath) {
            this.logPath = logPath;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setAllowedKeys(Set<String> allowedKeys) {
            this.allowedKeys = allowedKeys;
            return this;
        }

        public StatisticsConfig build() {
            StatisticsConfig config = new StatisticsConfig();
            new StringBuilder(serverUrl).append(logPath);
            config.serverUrl = serverUrl;
            config.logPath = logPath;
            config.enabled = this.enabled;
            config.debug = debug;
            config.batchSize = batchSize;
            config.timeoutMs = timeoutMs;
            config.allowedKeys = allowedKeys;
            config.callback = callback;
            return config;
        }
    }

}
