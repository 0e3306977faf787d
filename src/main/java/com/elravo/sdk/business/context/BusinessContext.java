/*
 * Base for the context each AdTask carries. Subclasses supply the request, stats and session
 * stores, while this class keeps the config pool, ad cache and listener. It also holds the
 * application, app context and AdConfig for the whole process, set through init.
 */
package com.elravo.sdk.business.context;

import android.app.Application;
import android.content.Context;

import com.elravo.api.AdConfig;
import com.elravo.sdk.business.debug.RequestParamBuilder;
import com.elravo.sdk.business.request.ConfigStore;
import com.elravo.sdk.business.waterfall.AdnStore;
import com.elravo.sdk.session.stats.SessionStatsManager;
import com.elravo.sdk.stat.report.StatsProvider;
import com.elravo.sdk.util2.StringPairCallback;

/**
 *
 * 提供 SDK 业务功能需要的基础上下文信息，其余跟单个广告请求相关的信息需要由各自的策略类自行保持，并在需要的地方单独请求
 * 具体的字段，方法由各个实现自行实现
 */
public abstract class BusinessContext {

    //用于存放请求广告所暂存的参数
    protected RequestParamBuilder fetchStore;

    /**
     * pool and cache are only read here; they stay null unless a subclass assigns them, and
     * CachePoolProxy captures cache when it is built.
     */
    protected ConfigStore pool;
    protected AdnStore cache;
    private ContextListener listener;

    private static Context appContext;
    private static Application application;
    private static AdConfig adConfig;

    /**
     * Static state is shared by every context, and the static getters return null until this runs.
     */
    public static void init(Application application, AdConfig adConfig) {
        BusinessContext.application = application;
        BusinessContext.appContext = application.getApplicationContext();
        BusinessContext.adConfig = adConfig;
    }


    /**
     * The base always reports available, so AdLoader2 fails a task early only when a subclass
     * overrides this to return false.
     */
    public boolean isAvailable() {
        return true;
    }


    public void setListener(ContextListener listener) {
        this.listener = listener;
    }

    public abstract RequestParamBuilder getFetchStore();

    public abstract StatsProvider getSlotProvider();

    public abstract StatsProvider getBidder();

    public abstract SessionStatsManager getReporter();

    public abstract StringPairCallback getRequestConfig();

    /**
     * A new AppConfig is built on each call rather than cached.
     */
    public AppConfig getAppConfig() {
        return new AppConfig(this);
    }

    public ConfigStore getPool() {
        return pool;
    }

    public ContextListener getListener() {
        return listener;
    }

    public AdnStore getCache() {
        return cache;
    }

    public static Context getAppContext() {
        return BusinessContext.appContext;
    }

    public static Application getApplication() {
        return BusinessContext.application;
    }

    public static AdConfig getAdConfig() {
        return adConfig;
    }


}
