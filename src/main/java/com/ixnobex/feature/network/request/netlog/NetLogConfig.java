/*
 * Holds the read-only settings for network logging and statistics reporting. The private
 * constructor means only the nested Builder can create it. The Builder takes the API key up front
 * and collects optional parts through chained setters. build copies every value into a new
 * instance, checks that a parameter provider was given and supplies a default cipher. Other code
 * reads the result through NetworkManagerImpl.getConfig() for decryption, interceptors and upload
 * timing.
 */
package com.ixnobex.feature.network.request.netlog;

import android.text.TextUtils;

import com.ixnobex.feature.base.host.StringCipher;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;

import java.util.List;

import okhttp3.Interceptor;

public class NetLogConfig {

    private boolean debug;
    private boolean logEnabled;
    private boolean reportEnabled;
    /**
     * Upload interval in seconds; NetLogHelper uploads once more than this many seconds have
     * passed since the first record of a batch.
     */
    private int uploadIntervalSec;
    /**
     * Percentage of upload batches that are actually sent. NetLogHelper draws 1 to 100 and
     * discards the batch when the draw exceeds this value, so 0 sends none and 100 or more sends
     * all.
     */
    private int ramLimit;
    private NetLogParams paramProvider;
    private ErrorCallback errorCallback;
    private StringCipher hostProvider;
    private String apiKey;
    private List<String> apiKeys;
    private List<Interceptor> interceptors;
    private String logReportHost;
    private String logReportApi;

    private NetLogConfig() {
    }

    public String getApiKey() {
        return apiKey;
    }

    public List<String> getApiKeys() {
        return apiKeys;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public StringCipher getHostProvider() {
        return hostProvider;
    }

    public NetLogParams getParamProvider() {
        return paramProvider;
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public int getUploadIntervalSec() {
        return uploadIntervalSec;
    }

    public int getRamLimit() {
        return ramLimit;
    }

    public String getLogReportHost() {
        return logReportHost;
    }

    public String getLogReportApi() {
        return logReportApi;
    }

    public boolean isDebug() {
        return debug;
    }

    public static final class Builder {
        private String apiKey;
        private List<String> apiKeys;
        private List<Interceptor> interceptors;
        private boolean debug;
        /**
         * Starts true, which makes build fill in a default cipher when none was given.
         */
        private boolean logEnabled = true;
        private boolean reportEnabled = false;
        private int uploadIntervalSec; //seconds
        private int ramLimit;
        private NetLogParams paramProvider;
        private ErrorCallback errorCallback;
        private StringCipher hostProvider;
        private String logReportHost;
        private String logReportApi;

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder setParamProvider(NetLogParams paramProvider) {
            this.paramProvider = paramProvider;
            return this;
        }

        /**
         * Turns reporting on. Host and API must both be non-empty or a NullPointerException is
         * thrown, and the interval and percentage are taken as given without range checks.
         */
        public Builder setLogReport(int uploadIntervalSec, int ramLimit,
                                    String logReportHost, String logReportApi) {
            if (TextUtils.isEmpty(logReportHost) || TextUtils.isEmpty(logReportApi)) {
                throw new NullPointerException("The logReportHost or logReportApi can't be null!");
            }
            reportEnabled = true;
            this.uploadIntervalSec = uploadIntervalSec;
            this.ramLimit = ramLimit;
            this.logReportHost = logReportHost;
            this.logReportApi = logReportApi;
            return this;
        }

        public Builder setApiKeys(List<String> apiKeys) {
            this.apiKeys = apiKeys;
            return this;
        }

        public Builder setInterceptors(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
            return this;

        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Lists are stored by reference, so later changes to a list passed to the Builder show up
         * in the built config.
         */
        public NetLogConfig build() {
            if (paramProvider == null) {
                throw new IllegalArgumentException("ParamProvider is null");
            }
            NetLogConfig config = new NetLogConfig();
            config.apiKey = apiKey;
            config.logEnabled = logEnabled;
            config.reportEnabled = reportEnabled;
            config.uploadIntervalSec = uploadIntervalSec;
            config.ramLimit = ramLimit;
            config.logReportHost = logReportHost;
            config.logReportApi = logReportApi;
            config.paramProvider = paramProvider;
            config.errorCallback = errorCallback;
            config.hostProvider = hostProvider;
            config.apiKeys = apiKeys;
            config.interceptors = interceptors;
            config.debug = debug;
            // The default cipher from CryptoHelper is what DataRequest and RetrofitBuilder use for
            // decryption when the caller set none.
            if (config.logEnabled && config.hostProvider == null) {
                config.hostProvider = CryptoHelper.getCipher();
            }
            return config;
        }
    }
}
