/*
 * Wires the SDK core to the host's InitConfig. The constructor installs a ContextListener, then
 * builds the config store, the ad cache, the request-parameter store, three stats recorders that
 * each upload from their own directory, and a click callback. The getters only hand out these
 * instances, so each one is created once per context.
 */
package com.elravo.ads;

import android.content.Context;

import com.elravo.api.InitConfig;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.context.ContextListener;
import com.elravo.sdk.business.debug.RequestParamBuilder;
import com.elravo.sdk.session.stats.SessionStatsManager;
import com.elravo.sdk.stat.report.StatsProvider;
import com.elravo.sdk.stats.upload.UploadConfig;
import com.elravo.sdk.util2.StringPairCallback;

/**
 * The SDK's business context built from the host's InitConfig: config store, ad cache, request
 * parameters, and the stats recorders (slot events, bidding/performance events, load sessions).
 */
public final class AdContext extends BusinessContext {
    private final StatsProvider slotProvider;
    private final StatsProvider bidder;
    private final SessionStatsManager reporter;
    private final StringPairCallback requestConfig;

    public AdContext(Context context, final InitConfig initConfig) {
        // Only the app key and the per-adn values come from InitConfig. The other answers are
        // fixed: no all-config url, flags and area flags 0, empty version and channel, and
        // useOrtbRequest false. As a result, AppConfig reports an empty version and flags 0 for
        // house ad requests.
        setListener(new ContextListener() {
            @Override
            public String getAppKey() {
                return initConfig.getAppKey();
            }

            @Override
            public String getConfigValue(int adnId) {
                // Null when the host gave no value for this adn id, as InitConfig.getAdnConfig
                // returns.
                return initConfig.getAdnConfig(adnId);
            }

            @Override
            public String getAllConfigUrl() {
                return null;
            }

            @Override
            public int getFlags() {
                return 0;
            }

            @Override
            public int getAreaFlags() {
                return 0;
            }

            @Override
            public String getVersion() {
                return "";
            }

            @Override
            public String getChannel() {
                return "";
            }

            @Override
            public boolean useOrtbRequest() {
                return false;
            }
        });
        pool = new ConfigStore(context, this);
        cache = new AdCache(this);
        fetchStore = new RequestParamBuilder(this, context, "noah_request_params");
        // Slot events, performance events and load sessions each get their own upload directory
        // name, so their records are kept in separate directories.
        slotProvider = new StatsProvider(this, new UploadConfig.Builder().setDirName("noah_slot_stats").config);
        bidder = new StatsProvider(this, new UploadConfig.Builder().setDirName("noah_perf_stats").config);
        reporter = new SessionStatsManager(this, new UploadConfig.Builder().setDirName("noah_session_stats").config);
        // a click's deep link and click url go to the slot events, then AdClickHandler opens the link
        requestConfig = new StringPairCallback() {
            @Override
            public void onResult(String key, String result) {
                // The key is recorded as "deeplink" and the result as "click_url", in a fresh map
                // built for each click. Reporting runs before the handler, so the record is made
                // before the link is handled.
                java.util.Map<String, String> params = new java.util.HashMap<String, String>();
                params.put("deeplink", key);
                params.put("click_url", result);
                slotProvider.report("click", "deeplink", params);
                new AdClickHandler().onResult(key, result);
            }
        };
    }

    @Override
    public RequestParamBuilder getFetchStore() {
        return fetchStore;
    }

    @Override
    public StatsProvider getSlotProvider() {
        return slotProvider;
    }

    @Override
    public StatsProvider getBidder() {
        return bidder;
    }

    @Override
    public SessionStatsManager getReporter() {
        return reporter;
    }

    @Override
    public StringPairCallback getRequestConfig() {
        return requestConfig;
    }
}
