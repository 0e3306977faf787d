/*
 * Keeps process-wide statistics state in a lazily created singleton. The constructor captures the
 * context, the host app info and a device id; the config arrives later through init. init stores
 * the config, sets the static initialized flag and opens initLock, so threads blocked on that lock
 * resume only once a config exists. getConfig throws until init has run, so readers must wait for
 * initialization.
 */
package com.ixnobex.feature.statistics;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.ixnobex.feature.base.host.AppInfo;
import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.statistics.config.StatisticsConfig;
import com.lanreza.starhalo.utils.NetworkUtils;
import io.github.prototypez.appjoint.AppJoint;

/**
 * 统计的外观模式.
 *
 *  调用 getInstance().init(statisticsConfig) 进行初始化
 */
public class StatisticsManager {
    /**
     * Stays closed until the first init opens it; after that, every block() call returns at once.
     */
    public static final ConditionVariable initLock = new ConditionVariable();

    private static volatile boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    private StatisticsConfig config;
    private Context context;

    public static StatisticsConfig getConfig() {
        if (getInstance().config == null) {
            throw new RuntimeException("config is Null");
        }
        return getInstance().config;
    }

    public static Context getContext() {
        return getInstance().context;
    }

    /**
     * Holder idiom: the instance, and with it the constructor's lookups, is built on the first
     * getInstance call, and class loading makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static StatisticsManager instance = new StatisticsManager();
    }

    public static StatisticsManager getInstance() {
        return InstanceHolder.instance;
    }

    private AppInfo hostService;
    private String deviceId;

    public boolean isHostAvailable() {
        if (hostService == null) {
            return true;
        }
        if (TextUtils.isEmpty(hostService.getDeviceId())) {
            return false;
        }
        if (TextUtils.isEmpty(hostService.getAppId())) {
            return false;
        }
        return true;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private StatisticsManager() {
        context = ServiceLocator.get(HostEnvironment.class).getContext();
        hostService = AppJoint.service(AppInfo.class);
        deviceId = NetworkUtils.getNetworkTypeName();
    }

    public void init(StatisticsConfig statisticsConfig) {
        this.config = statisticsConfig;
        initialized = true;
        initLock.open();
    }

}
