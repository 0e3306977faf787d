/*
 * Keeps the list of ad placements and builds a MediatorAdSource for a placement id on request.
 * setConfig must run first. It opens the shared preferences and loads the last saved list, falling
 * back to a bundled asset when nothing is saved, then fetches a fresh list over the network. A
 * good response is sorted, swapped in under the object lock and saved back to preferences; a
 * failed one keeps the current list and only reports stats. Each placement's ad requests are
 * sorted by their natural order, which fixes the order MediatorAdSource tries them in.
 */
package com.ixnobex.feature.ad.mediator.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.entity.AdPlacement;
import com.ixnobex.feature.ad.mediator.entity.PlacementListEntity;
import com.ixnobex.feature.ad.mediator.publish.AdError2;
import com.ixnobex.feature.ad.mediator.publish.AdLoaderConfig;
import com.ixnobex.feature.ad.mediator.publish.AdProvider;
import com.ixnobex.feature.ad.mediator.publish.AdSource;
import com.ixnobex.feature.ad.mediator.stats.AssetReader;
import com.ixnobex.feature.ad.mediator.stats.MediatorStats;
import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.manager.RetrofitBuilder;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.prefs.SharedPrefsHelper;
import com.ixnobex.library.base.util.GsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 广告位配置的加载与更新
 */
public class PlacementManager implements AdProvider {

    /**
     * Used only when the config gives no placement address and isEnabled is true.
     */
    private final String testUrl = "https://api.test.adhost.example/api/adserver/mediation/get/";
    /**
     * Default placement address when the config gives none and isEnabled is false.
     */
    private final String prodUrl = "https://api.apk.adhost.example/api/adserver/mediation/get/";

    private final String prefsName = "ad_sp";
    /**
     * Preference key holding the last fetched list as JSON, inside the preference file named by
     * prefsName.
     */
    private final String configKey = "ad_config_key";
    /**
     * Asset name read by AssetReader as the fallback list.
     */
    private final String defaultConfigKey= "ad_mediation_default_config";
    private final int defaultVersion = 1;

    private SharedPreferences preferences;

    private AdLoaderConfig config;

    /**
     * Current list; written by loadConfig and by the network callback, read by createSource under
     * the object lock.
     */
    private PlacementListEntity placementList;

    public PlacementManager() {

    }

    @Override
    public void setConfig(AdLoaderConfig config) {
        this.config = config;
        Context context = ServiceLocator.get(HostEnvironment.class).getContext();
        // Preferences are opened before loadConfig, which reads from them, so this order must
        // stay.
        preferences = SharedPrefsHelper.getSharedPreferences(context, prefsName);
        loadConfig(context);
    }

    @Override
    public synchronized AdSource createSource(Context context, String placementId) {
        // Returns null until setConfig has run, and for a null context or an empty id.
        if (context == null || TextUtils.isEmpty(placementId) || config == null) {
            return null;
        }

        AdPlacement placement = findPlacement(placementId);
        if (placement == null) {
            return null;
        }

        // The source gets placement.clone() rather than the entry inside the shared list. The
        // list's version code becomes the source's traceId, and placementList is non-null here
        // because findPlacement found a match in it.
        return new MediatorAdSource(context, placement.clone(), config.getLoaderFactory(), placementList.getVersioncode());
    }

    /**
     * Linear search that skips null entries and entries with an empty id; when ids repeat, the
     * first match wins.
     */
    private AdPlacement findPlacement(String placementId) {
        if (placementList == null || placementList.getAdPlacements() == null
                || placementList.getAdPlacements().isEmpty()) {
            return null;
        }
        for (int i = 0; i < placementList.getAdPlacements().size(); i++) {
            AdPlacement placement = placementList.getAdPlacements().get(i);
            if (placement != null && !TextUtils.isEmpty(placement.getId())
                    && placement.getId().equals(placementId)) {
                return placement;
            }
        }

        return null;
    }

    private void loadConfig(Context context) {
        // The asset is read even when a saved value exists, because Java evaluates the default
        // argument before getString runs.
        String config = this.preferences.getString(this.configKey, this.loadDefaultConfig(context));
        if (!TextUtils.isEmpty(config)) {
            // When neither the saved value nor the asset yields text, placementList stays null
            // until a fetch succeeds.
            this.placementList = GsonUtils.fromJson(config, PlacementListEntity.class);
            this.sortRequests(this.placementList);
        }

        // The network fetch follows every load, even when a stored list was found; isEnabled
        // serves as the test-address switch.
        fetchConfig(this.config.isEnabled());
    }

    private void saveConfig(PlacementListEntity config) {
        if (config == null) {
            return;
        }

        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(this.configKey, GsonUtils.toJson(config));
        // commit writes synchronously, unlike apply, before the method returns.
        edit.commit();
    }

    private String loadDefaultConfig(Context context) {
        return AssetReader.readAsset(context, defaultConfigKey);
    }

    /**
     * 网络请求配置
     */
    private void fetchConfig(boolean showTestAd) {
        // Address priority: an explicit placement in the config, else the test address when
        // showTestAd is true, else the production address.
        String placement = prodUrl;
        if (config != null && !TextUtils.isEmpty(config.getPlacement())) {
            placement = config.getPlacement();
        } else if (showTestAd) {
            placement = testUrl;
        }

        if (placementList != null) {
            // No start report is sent without a loaded list, as the report carries that list's
            // version code.
            MediatorStats.reportConfigUpdate("start", placementList.getVersioncode(), 0);
        }

        // The field map is sent empty.
        HashMap<String, String> params = new HashMap<>();
        // Because the call passes a full address through @Url, Retrofit uses it in place of this
        // base URL.
        PlacementApi api = new RetrofitBuilder("https://api.test.adhost.example/")
                .create(PlacementApi.class);

        api.fetchPlacements(placement, params).enqueue(new Callback<BaseRequestEntity<PlacementListEntity>>() {
            @Override
            public void onResponse(Call<BaseRequestEntity<PlacementListEntity>> call, Response<BaseRequestEntity<PlacementListEntity>> response) {
                // Anything other than an HTTP success with a body whose status is 1 and whose data
                // is present counts as failure code 4. The current list then stays in place.
                if (!response.isSuccessful() || response.body() == null || response.body().getStatus() != 1 || response.body().getData() == null) {
                    reportFailure(new AdError2(4, "response error"));
                    return;
                }

                PlacementListEntity data = response.body().getData();
                // Sorting happens before the swap, so createSource never sees unsorted requests
                // from a new list.
                sortRequests(data);
                // createSource is synchronized on this object, so the swap cannot happen in the
                // middle of a lookup.
                synchronized (PlacementManager.this) {
                    placementList = data;
                }

                MediatorStats.reportConfigUpdate("suc", data.getVersioncode(), 0);
                // Saved after the swap, so the next setConfig starts from this list instead of the
                // asset.
                saveConfig(data);
            }

            @Override
            public void onFailure(Call<BaseRequestEntity<PlacementListEntity>> call, Throwable t) {
                // Transport failures report code 2.
                reportFailure(new AdError2(2, "network error"));
            }
        });
    }

    private void reportFailure(AdError2 error) {
        // Failures before any list is loaded send no stats, as the report needs that list's
        // version code.
        if (error == null || placementList == null) {
            return;
        }

        MediatorStats.reportConfigUpdate("fail", placementList.getVersioncode(), error.getCode());
    }

    private void sortRequests(PlacementListEntity config) {
        if (config == null || config.getAdPlacements() == null || config.getAdPlacements().isEmpty()) {
            return;
        }

        List<AdPlacement> placements = config.getAdPlacements();
        for (int i = 0; i < placements.size(); i++) {
            AdPlacement placement = placements.get(i);
            if (placement != null) {
                // Sorts each placement's ad requests in place by their natural order;
                // MediatorAdSource tries them from index 0 upward in this order.
                Collections.sort(placement.getAdRequests());
            }
        }
    }
}
