/*
 * Drives the activation flow as three network requests, a device id (DID) fetch, a sign-in and an
 * install report, and stores their results in ActivationDataReader. Each outcome is also passed to
 * the matching optional callback in the config. start loads the GAID first, then startRequest
 * either fetches the DID or, when one is stored, signs in and schedules install after 5 seconds. A
 * successful DID fetch triggers the same sign-in and install pair. Install is also triggered by
 * channel listener events and by a sign-in response asking for a reinstall. The installing and
 * signinRunning flags, checked and set in synchronized methods, allow only one request of each
 * kind in flight.
 */
package com.ixnobex.feature.activation.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnobex.feature.activation.data.ActivationDataReader;
import com.ixnobex.feature.activation.data.DelayedTask;
import com.ixnobex.feature.activation.data.GaidFetcher;
import com.ixnobex.feature.activation.publish.ActivationHandler;
import com.ixnobex.feature.activation.publish.config.ActivationConfig;
import com.ixnobex.feature.activation.publish.config.DidCallback;
import com.ixnobex.feature.activation.publish.config.InstallCallback;
import com.ixnobex.feature.activation.publish.config.SigninCallback;
import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.activation.publish.entity.SigninEntity;
import com.ixnobex.feature.activation.request.ActivationException;
import com.ixnobex.feature.activation.request.DidRequest;
import com.ixnobex.feature.activation.request.InstallRequest;
import com.ixnobex.feature.activation.request.SigninRequest;
import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.channel.impl.DefaultInstallInfoReader;
import com.ixnobex.feature.channel.api2.ChannelIdListener;
import com.ixnobex.feature.channel.api2.ChannelInfoListener;
import com.ixnobex.feature.channel.api2.ChannelSdk;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.log.LogManager;
import com.ixnobex.library.base.entity.BaseRequestEntity;

public class ActivationImpl implements ActivationHandler, ChannelIdListener, ChannelInfoListener {

    /**
     * Stays null until init; every response handler checks it before reaching any callback, so
     * results are still stored without a config.
     */
    private ActivationConfig config;
    /**
     * Pending install timer. It is non-null from waitInvokeInstall until the timer fires, and
     * reInstall does nothing while it is set.
     */
    private DelayedTask delayedTask;
    /**
     * Stays true until a sign-in response carries data. After that, invokeSignin returns at once
     * for the rest of this object's life.
     */
    private boolean signinPending = true;
    private boolean installing = false;
    private boolean signinRunning = false;
    /**
     * Counts install requests actually sent, from any trigger. Only reInstall checks it against
     * its limit of 5.
     */
    private int installAttempts = 0;
    /**
     * Set only when logging is enabled in init.
     */
    private ChannelSdk channelRegistry;

    public static ActivationImpl getInstance() {
        return (ActivationImpl) ServiceLocator.get(ActivationHandler.class);
    }

    @Override
    public void init(ActivationConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("ActivationConfig must be init!");
        }
        this.config = config;
        // Listener registration and ActivationDataReader.init happen only when isLogEnabled is
        // true; otherwise onChannelInfo and onChannelId are not hooked up here.
        if (this.config.isLogEnabled()) {
            channelRegistry = ServiceLocator.get(ChannelSdk.class);
            channelRegistry.addInfoListener(this);
            channelRegistry.addIdListener(this);
            ActivationDataReader.getInstance().init();
        }
        // With an activity class configured, the lifecycle callbacks call start themselves when a
        // matching activity is created.
        if (this.config.getActivityClass() != null) {
            Application context = (Application) ServiceLocator.get(HostEnvironment.class).getContext();
            context.registerActivityLifecycleCallbacks(new ActivationLifecycleCallbacks());
        }
    }

    @Override
    public void start() {
        LogManager.debug("Activation - startActivation", "");
        // The request chain always waits for the GAID load to report a result. The gaid value
        // passed to onResult is not used here.
        ActivationDataReader.getInstance().loadGaid(new GaidFetcher.FetchListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String gaid) {
                startRequest();
            }
        });
    }

    @Override
    public void release() {
        // Only the data reader's flags are reset. This object's own fields keep their values,
        // including signinPending, installAttempts and any registered listeners.
        ActivationDataReader.getInstance().resetFlags();
    }

    public ActivationConfig getConfig() {
        return config;
    }

    private void startRequest() {
        LogManager.debug("Activation - startRequest", "");
        // Without a stored DID, sign-in and install both wait for the DID response. Otherwise
        // sign-in runs now and install runs after the delay.
        if (needsDid()) {
            invokeGetDid();
        } else {
            invokeSignin();
            waitInvokeInstall();
        }
    }

    private void invokeGetDid() {
        if (!needsDid()) {
            return;
        }
        LogManager.debug("Activation - invokeGetDid", "");
        DidRequest.create(new NetworkRequest2.ResponseCallback<BaseRequestEntity<DidEntity>>() {
            @Override
            public void onSuccess(final BaseRequestEntity<DidEntity> entity, Object tag, boolean isCache) {
                // A DID counts as received only when the entity is non-null, reports success and
                // carries data; anything else goes to the error branch.
                if (entity != null && entity.isSuccess() && entity.getData() != null) {
                    // The DID must be stored first, because invokeInstall returns without sending
                    // anything while needsDid is true.
                    ActivationDataReader.getInstance().setDidEntity(entity.getData());
                    waitInvokeInstall();
                    invokeSignin();
                    if (config == null) {
                        return;
                    }
                    DidCallback callback = config.getDidCallback();
                    if (callback != null) {
                        callback.onSuccess(entity.getData());
                    }
                } else {
                    if (config == null) {
                        return;
                    }
                    DidCallback callback = config.getDidCallback();
                    if (callback != null) {
                        // A null entity gives error code -1 with the message "unknown"; otherwise
                        // the server's status and message are passed on.
                        callback.onError(new ActivationException(
                                entity == null ? -1 : entity.getStatus(),
                                entity == null ? "unknown" : entity.getMsg()));
                    }
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                if (config == null) {
                    return;
                }
                DidCallback callback = config.getDidCallback();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, null).execute();
    }

    private void waitInvokeInstall() {
        LogManager.debug("Activation - waitInvokeInstall", "");
        // Each call replaces the field with a new 5000 ms timer. When it fires, invokeInstall's
        // own guards decide whether a request goes out.
        delayedTask = new DelayedTask(5000L);
        delayedTask.setListener(() -> {
            onInstallTimeout();
        });
        delayedTask.start();
    }

    private void onInstallTimeout() {
        invokeInstall();
        // Clearing the field after the attempt lets reInstall work again.
        delayedTask = null;
    }

    /**
     * Guards in order: a request is already in flight, no DID is stored yet, or shouldInstall
     * rejects the current channel.
     */
    private synchronized void invokeInstall() {
        if (installing) {
            return;
        }
        if (needsDid()) {
            return;
        }
        // The channel is captured as final so that, on success, the value stored is the one this
        // request reported.
        final String channel = ActivationDataReader.getInstance().getAppId();
        if (!shouldInstall(channel)) {
            return;
        }
        installing = true;
        LogManager.debug("Activation - invokeInstall", "");
        // Counted before the response arrives, so failed requests also use up reInstall's limit.
        installAttempts++;
        InstallRequest.create(new NetworkRequest2.ResponseCallback<BaseRequestEntity<DidEntity>>() {
            @Override
            public void onSuccess(final BaseRequestEntity<DidEntity> entity, Object tag, boolean isCache) {
                // The flag is cleared first in both paths, so a later trigger can send a new
                // request even after a failure.
                installing = false;
                if (entity != null && entity.isSuccess() && entity.getData() != null) {
                    // The stored install channel is what shouldInstall compares against next time.
                    // The returned DID replaces the stored one.
                    ActivationDataReader.getInstance().setInstallFlag(true);
                    ActivationDataReader.getInstance().setInstallChannel(channel);
                    ActivationDataReader.getInstance().setDidEntity(entity.getData());
                    if (config == null) {
                        return;
                    }
                    InstallCallback callback = config.getInstallCallback();
                    if (callback != null) {
                        callback.onSuccess(entity.getData());
                    }
                } else {
                    if (config == null) {
                        return;
                    }
                    InstallCallback callback = config.getInstallCallback();
                    if (callback != null) {
                        callback.onError(new ActivationException(
                                entity == null ? -1 : entity.getStatus(),
                                entity == null ? "unknown" : entity.getMsg()));
                    }
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                installing = false;
                // Only a transport failure clears the install flag; an unsuccessful server
                // response leaves it as it was.
                ActivationDataReader.getInstance().setInstallFlag(false);
                if (config == null) {
                    return;
                }
                InstallCallback callback = config.getInstallCallback();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, null).execute();
    }

    private void reInstall() {
        // Retries stop after 5 install requests in total. For example, with installAttempts at 5,
        // a sign-in response with reinstall set to 1 sends nothing. Nothing happens either while
        // the 5-second timer is still pending.
        if (installAttempts >= 5) {
            return;
        }
        if (delayedTask != null) {
            return;
        }
        LogManager.debug("Activation - reInstall", "");
        invokeInstall();
    }

    private synchronized void invokeSignin() {
        // At most one sign-in is in flight, and none is sent after one has succeeded.
        if (signinRunning) {
            return;
        }
        if (!isSigninPending()) {
            return;
        }
        signinRunning = true;
        LogManager.debug("Activation - invokeSignin", "");
        SigninRequest.create(new NetworkRequest2.ResponseCallback<BaseRequestEntity<SigninEntity>>() {
            @Override
            public void onSuccess(final BaseRequestEntity<SigninEntity> entity, Object tag, boolean isCache) {
                signinRunning = false;
                // Sign-in success needs only non-null data; the entity's isSuccess is not
                // consulted, unlike the DID and install handlers.
                if (entity != null && entity.getData() != null) {
                    signinPending = false;
                    ActivationDataReader.getInstance().setSigninEntity(entity.getData());
                    ActivationDataReader.getInstance().setIpCountry(entity.getData().getIpcountry());
                    // A reinstall value of 1 asks for another install report, subject to
                    // reInstall's limits.
                    if (1 == entity.getData().getReinstall()) {
                        reInstall();
                    }
                    if (config == null) {
                        return;
                    }
                    SigninCallback callback = config.getSigninCallback();
                    if (callback != null) {
                        callback.onSuccess(entity.getData());
                    }
                } else {
                    if (config == null) {
                        return;
                    }
                    SigninCallback callback = config.getSigninCallback();
                    if (callback != null) {
                        callback.onError(new ActivationException(
                                entity == null ? -1 : entity.getStatus(),
                                entity == null ? "unknown" : entity.getMsg()));
                    }
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                // signinPending stays true, so the next startRequest or DID success tries sign-in
                // again.
                signinRunning = false;
                if (config == null) {
                    return;
                }
                SigninCallback callback = config.getSigninCallback();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, null).execute();
    }

    private boolean needsDid() {
        return ActivationDataReader.getInstance().getDidEntity() == null;
    }

    /**
     * Reports when the app version changed or no install channel is stored. Otherwise it reports
     * only when the current channel is non-empty, is not DEFAULT_CHANNEL, and differs from the
     * stored one. For example, stored "a" and current "b" gives true, while current "a" or an
     * empty current gives false.
     */
    private boolean shouldInstall(String channel) {
        if (ActivationDataReader.getInstance().isVersionChanged()) {//版本更新了
            return true;
        }
        String installChannel = ActivationDataReader.getInstance().getInstallChannel();
        if (TextUtils.isEmpty(installChannel)) {//本地没有缓存
            return true;
        }
        if (TextUtils.isEmpty(channel) ||
                DefaultInstallInfoReader.DEFAULT_CHANNEL.equals(channel)) {//当前渠道为空或为默认渠道
            return false;
        }
        return !installChannel.equals(channel);
    }

    private boolean isSigninPending() {
        return signinPending;
    }

    @Override
    public void onChannelInfo(String channel) {
        // The channel argument is not used, because invokeInstall reads the app id itself. An
        // install attempt happens when no config is set or the config's retry flag is true.
        if (config == null || config.isRetryEnabled()) {
            invokeInstall();
        }
    }

    @Override
    public void onChannelId(String channelId) {
        // Every channel id event attempts install, without checking the config.
        invokeInstall();
    }

    /**
     * Starts the activation flow once, when the first activity of the configured class is created
     * and the config asks for auto sign-in.
     */
    private static class ActivationLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Makes start run at most once for each callbacks object, even when more matching
         * activities are created later.
         */
        private boolean started;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivationImpl impl = ActivationImpl.getInstance();
            ActivationConfig config = impl.getConfig();
            // getActivityClass is non-null here because init registers these callbacks only when
            // it was set.
            if (started || config == null || !config.isAutoSignin()
                    || !config.getActivityClass().isInstance(activity)) {
                return;
            }
            started = true;
            impl.start();
        }

        /**
         * Only onActivityCreated matters; the other lifecycle events are ignored.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
