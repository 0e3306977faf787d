/*
 * Controls the ActivationHandler obtained from ServiceLocator. startActivation builds an
 * ActivationConfig and passes it to init, stopActivation calls release, and resetActivation calls
 * start. The config combines the API host from ServerHosts, three fixed device endpoint paths, an
 * ActivationInfoProvider for device values and HomeActivity as the activity class. Logging is
 * turned on only when the application reports that it is running in its main process.
 */
package com.lanreza.starhalo.activation;

import com.ixnobex.feature.activation.publish.ActivationHandler;
import com.ixnobex.feature.activation.publish.config.ActivationConfig;
import com.ixnobex.feature.base.host.AppInfo;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.ui.home.HomeActivity;

public class ActivationLauncher {
    public static void stopActivation() {
        ServiceLocator.get(ActivationHandler.class).release();
    }

    public static void startActivation() {
        // Caching, retry and automatic sign-in are switched on, and reporting is switched off.
        ActivationConfig config = new ActivationConfig.ActivationConfigBuilder()
                .setLogEnabled(StarHaloApplication.getInstance().isMainProcess())
                .setApiHost(getDeviceId())
                .setDidPath(getDidUrl())
                .setInstallPath(getInstallUrl())
                .setSigninPath(getSignInUrl())
                .setHostMonitor(new ActivationInfoProvider())
                .setCacheEnabled(true)
                .setRetryEnabled(true)
                .setTag("YOUR_APP_KEY")
                .setAutoSignin(true)
                .setReportEnabled(false)
                .setActivityClass(HomeActivity.class)
                .build();
        // Each call builds a fresh config and a fresh ActivationInfoProvider before passing them
        // to init.
        ServiceLocator.get(ActivationHandler.class).init(config);
    }

    public static void resetActivation() {
        ServiceLocator.get(ActivationHandler.class).start();
    }

    /**
     * Returns ServerHosts.getApiHost(), and startActivation uses this value as the config's API
     * host.
     */
    public static String getDeviceId() {
        return ServerHosts.getApiHost();
    }

    /**
     * These relative paths go into the config next to the host from getDeviceId.
     */
    public static  String getDidUrl() {
        return "/api/dev/device/get_did2";
    }

    public static  String getInstallUrl() {
        return "/api/dev/device/install2";
    }

    public static  String getSignInUrl() {
        return "/api/dev/device/signin2";
    }

    /**
     * Fetches AppInfo from ServiceLocator on every call, separately from the activation handler.
     */
    public static AppInfo getHostService() {
        return ServiceLocator.get(AppInfo.class);
    }
}
