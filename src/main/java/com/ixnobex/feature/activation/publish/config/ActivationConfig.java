/*
 * Holds the settings for the activation flow: the API host, the did, install and signin paths, the
 * extra parameter provider, switches for reporting, caching, retry, auto signin and logging, and
 * the three result callbacks. Instances come only from ActivationConfigBuilder, because the
 * constructor is private. The class has no setters, so a built config does not change afterwards.
 * build() rejects a config whose host or any of the three paths is null or empty, and otherwise
 * copies every builder field over.
 */
package com.ixnobex.feature.activation.publish.config;

import android.app.Activity;
import android.text.TextUtils;

public class ActivationConfig {

    /**
     * 请求地址或域名 (Api Host)
     */
    private String apiHost;

    /**
     * 请求路径 (Api Path) - did接口
     */
    private String didPath;

    /**
     * 请求路径（Api Path) - install接口
     */
    private String installPath;

    /**
     * 请求路径（Api Path) - signin接口
     */
    private String signinPath;

    /**
     * Activity类
     */
    private Class<? extends Activity > activityClass;

    /**
     * 扩展参数
     */
    private ExtraParamsProvider extraParams;

    /**
     * Passed through from the builder unchanged; build() does not check it.
     */
    private OldActivationData hostMonitor;

    /**
     * 是否开启上报
     */
    private boolean reportEnabled;

    /**
     * 是否开启缓存
     */
    private boolean cacheEnabled;

    /**
     * 是否开启重试
     */
    private boolean retryEnabled;

    /**
     * Activation事件标记
     */
    private String tag;

    /**
     * 是否自动开启过程
     */
    private boolean autoSignin;

    /**
     * 是否初始化日志
     */
    private boolean logEnabled;

    /**==== 结果回调 ====*/
    private DidCallback<?> didCallback;
    /**
     * Callbacks are held with a wildcard type, so a callback for any entity subtype fits. They
     * stay null when the builder never set them.
     */
    private InstallCallback<?> installCallback;
    private SigninCallback<?> signinCallback;

    /**
     * Private so that ActivationConfigBuilder.build() is the only way to get an instance.
     */
    private ActivationConfig() {
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getDidPath() {
        return didPath;
    }

    /**
     * The request builder pairs each path with apiHost as base URL and path of one call.
     */
    public String getInstallPath() {
        return installPath;
    }

    public String getSigninPath() {
        return signinPath;
    }

    /**
     * May be null; CommonParams then adds no extra parameters to any request.
     */
    public ExtraParamsProvider getExtraParams() {
        return extraParams;
    }

    public OldActivationData getHostMonitor() {
        return hostMonitor;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public String getTag() {
        return tag;
    }

    public boolean isAutoSignin() {
        return autoSignin;
    }

    public DidCallback<?> getDidCallback() {
        return didCallback;
    }

    public InstallCallback<?> getInstallCallback() {
        return installCallback;
    }

    public SigninCallback<?> getSigninCallback() {
        return signinCallback;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    /**
     * Mutable builder whose defaults are not Java's: cache, retry, auto signin, report and log
     * start true and tag starts as an empty string. Host, paths, provider, monitor, callbacks and
     * activity class start null.
     */
    public static final class ActivationConfigBuilder {
        private String apiHost;
        private String didPath;
        private String installPath;
        private String signinPath;
        private ExtraParamsProvider extraParams;
        private OldActivationData hostMonitor;
        private boolean cacheEnabled = true;
        private boolean retryEnabled = true;
        private String tag = "";
        private boolean autoSignin = true;
        private boolean reportEnabled = true;
        private DidCallback<?> didCallback;
        private InstallCallback<?> installCallback;
        private SigninCallback<?> signinCallback;
        private boolean logEnabled = true;
        private Class<? extends Activity> activityClass;

        public ActivationConfigBuilder() {
        }

        public ActivationConfigBuilder setActivityClass(Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
            return this;
        }

        public ActivationConfigBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * Not checked here; a null or empty host only fails later, when build() throws.
         */
        public ActivationConfigBuilder setApiHost(String apiHost) {
            this.apiHost = apiHost;
            return this;
        }

        public ActivationConfigBuilder setHostMonitor(OldActivationData hostMonitor) {
            this.hostMonitor = hostMonitor;
            return this;
        }

        /**
         * Like the other two path setters, the value is checked only in build().
         */
        public ActivationConfigBuilder setDidPath(String didPath) {
            this.didPath = didPath;
            return this;
        }

        public ActivationConfigBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public ActivationConfigBuilder setInstallPath(String installPath) {
            this.installPath = installPath;
            return this;
        }

        public ActivationConfigBuilder setRetryEnabled(boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        public ActivationConfigBuilder setSigninPath(String signinPath) {
            this.signinPath = signinPath;
            return this;
        }

        public ActivationConfigBuilder setAutoSignin(boolean autoSignin) {
            this.autoSignin = autoSignin;
            return this;
        }

        /**
         * Accepts null, which replaces the empty-string default.
         */
        public ActivationConfigBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ActivationConfigBuilder setReportEnabled(boolean reportEnabled) {
            this.reportEnabled = reportEnabled;
            return this;
        }

        public ActivationConfigBuilder setExtraParams(ExtraParamsProvider extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        /**
         * No callback setter checks for null, and each stores the reference it is given.
         */
        public ActivationConfigBuilder setDidCallback(DidCallback<?> didCallback) {
            this.didCallback = didCallback;
            return this;
        }

        public ActivationConfigBuilder setInstallCallback(InstallCallback<?> installCallback) {
            this.installCallback = installCallback;
            return this;
        }

        public ActivationConfigBuilder setSigninCallback(SigninCallback<?> signinCallback) {
            this.signinCallback = signinCallback;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public ActivationConfig build() {
            ActivationConfig activationConfig = new ActivationConfig();

            // TextUtils.isEmpty treats null and zero-length strings alike, so an unset path fails
            // the same way as an empty one.
            if (TextUtils.isEmpty(apiHost)
                    || TextUtils.isEmpty(didPath)
                    || TextUtils.isEmpty(installPath)
                    || TextUtils.isEmpty(signinPath)
            ) {
                // The message lists all four values, e.g. a builder with host and two paths set
                // but no signin path yields "signinPath: null".
                throw new IllegalArgumentException("host/path can not be empty!"
                        + " apiHost: " + apiHost
                        + ", getDidPath: " + didPath
                        + ", installPath: " + installPath
                        + ", signinPath: " + signinPath
                );
            }

            // Fields are copied only after validation passes, so a config with a missing host or
            // path is never returned.
            activationConfig.logEnabled = logEnabled;
            activationConfig.apiHost = apiHost;
            activationConfig.didPath = didPath;
            activationConfig.installPath = installPath;
            activationConfig.signinPath = signinPath;
            activationConfig.extraParams = extraParams;
            activationConfig.hostMonitor = hostMonitor;
            activationConfig.cacheEnabled = cacheEnabled;
            activationConfig.retryEnabled = retryEnabled;
            activationConfig.tag = tag;
            activationConfig.autoSignin = autoSignin;
            activationConfig.reportEnabled = reportEnabled;
            activationConfig.didCallback = didCallback;
            activationConfig.installCallback = installCallback;
            activationConfig.signinCallback = signinCallback;
            activationConfig.activityClass = activityClass;

            return activationConfig;
        }
    }

}
