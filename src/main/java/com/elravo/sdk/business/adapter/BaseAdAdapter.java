/*
 * Base for network adapters that each wrap one AdProduct and report its use. The constructor takes
 * the config store and request context from the AdTask and assigns a random instance id. Expiry
 * compares the product's receive timestamp against getCacheDuration. Show, click, close and
 * numbered events go to the AdInteractionListener when one is set. They are also recorded via
 * SessionStatsEvents, AdEventReporter and ReportTask.
 */
package com.elravo.sdk.business.adapter;

import android.util.SparseArray;

import com.elravo.sdk.business.ad.AdInteractionListener;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.request.ConfigStore;
import com.elravo.sdk.session.stats.SessionStatsEvents;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.stat.report.ReportTask;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdAdapter {
    /**
     * Network ids missing from this table get the one-hour default in getCacheDuration.
     */
    private static SparseArray<String> cacheDurations = new SparseArray<String>() {
        {
            put(10000, "cache_dur_vungle");
            put(10001, "cache_dur_starapp");
            put(10002, "cache_dur_ironsource");
            put(10003, "cache_dur_adcolony");
            put(10004, "cache_dur_applovin");
            put(10005, "cache_dur_tapjoy");
            put(10006, "cache_dur_admob");
            put(10007, "cache_dur_fb");
            put(10008, "cache_dur_union");
            put(10009, "cache_dur_union_high");
            put(10010, "cache_dur_unity");
        }
    };
    protected ConfigStore configStore;
    protected String instanceId;
    protected AdProduct adProduct;
    protected AdInteractionListener listener;
    protected AdTask requestContext;

    protected BaseAdAdapter(AdProduct adProduct, AdTask adTask) {
        this.adProduct = adProduct;
        configStore = adTask.context.getPool();
        // The random UUID gives every adapter a distinct id, even when two adapters wrap the same
        // product.
        instanceId = "A-" + UUID.randomUUID().toString();
        requestContext = adTask;
    }

    public abstract void destroy();

    public boolean isReady() {
        return adProduct.isReady();
    }

    public final String getInstanceId() {
        return instanceId;
    }

    public final AdnSettings getModel() {
        return adProduct.product;
    }

    public final AdProduct getAdProduct() {
        return adProduct;
    }

    public final void setListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public final long getCacheDuration() {
        long expireTime = adProduct.getExpireTime();
        // A positive per-product expire time wins outright and is returned as stored, without the
        // minute conversion below.
        if (expireTime > 0) {
            return expireTime;
        }
        // Per-network cache duration is configured in minutes; one hour when the network has no key.
        String durationKey = cacheDurations.get(adProduct.product.getAdnId(), "");
        if (!StringUtil2.isEmpty(durationKey)) {
            // A configured 30 gives 30*60*1000 = 1800000 ms. The 60 passed as default gives
            // 3600000, matching the fallback below.
            return configStore.getLongByPlacement(adProduct.getLabel(), durationKey, 60L) * 60 * 1000;
        }
        return 3600000;
    }

    public boolean isExpired() {
        // With no stored timestamp (-1), the elapsed time exceeds any configured duration, so the
        // ad counts as expired.
        return System.currentTimeMillis() - adProduct.getAssetReceiveTimestamp() > getCacheDuration();
    }

    /**
     * Always logs ad_show. Only when the product's flag under key 1008 is true does it also run
     * notifyShown, which logs ad_show_adn and calls onShow.
     */
    public void onAdShow() {
        AdEventReporter.reportAdUsed(requestContext, "ad_show", this);
        if (adProduct.extras.get(1008, false).booleanValue()) {
            notifyShown();
        }
    }

    public final void notifyShown() {
        reportShow(this);
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * The listener is called first; both reports run whether or not a listener is set.
     */
    public final void notifyClick() {
        if (listener != null) {
            listener.onClick();
        }
        SessionStatsEvents.reportAdEvent(requestContext, "ad_click", "phase_ad_click", this);
        AdEventReporter.reportAdUsed(requestContext, "ad_click", this);
    }

    public final void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
        AdEventReporter.reportAdUsed(requestContext, "ad_close", this);
    }

    /**
     * Every event goes to the listener and to a ReportTask on handler 4. Only what 1 (video_start)
     * and what 4 (video_end) also write a session record.
     */
    public void onEvent(int what, Object extra) {
        if (listener != null) {
            listener.onEvent(what, extra);
        }
        String phase = "";
        String eventName = "";
        if (what == 1) {
            eventName = "video_start";
            phase = "phase_video_start";
        } else if (what == 4) {
            eventName = "video_end";
            phase = "phase_video_end";
        }
        if (StringUtil2.isNotEmpty(eventName) && StringUtil2.isNotEmpty(phase)) {
            AdTask adTask = requestContext;
            JSONObject fetchParams = SessionStatsEvents.mapToJson(adTask.context.getFetchStore().toMap());
            JSONObject slotJson = SessionStatsEvents.buildSlotJson(adTask, eventName);
            JSONObject adnJson = new JSONObject();
            try {
                adnJson.put("adn_id", adProduct.getAdnId());
                adnJson.put("search_id", adProduct.getSearchId());
                adnJson.put("idea_id", adProduct.getIdeaId());
                adnJson.put("adn_node_type", adProduct.getAdnNodeType());
                adnJson.put("priority", adProduct.getPriority());
                adnJson.put("ad_type", adProduct.getAdType());
                adnJson.put("placement_id", adProduct.getPlacementId());
                adnJson.put("asset_receive_timestamp", adProduct.getAssetReceiveTimestamp());
            } catch (JSONException unused) {
            }
            adTask.context.getReporter().record(SessionStatsEvents.concatKey(eventName, adTask.uuid), adTask.taskId, phase, fetchParams, slotJson, adnJson);
        }
        ThreadManager.postOnHandler(4, new ReportTask(this, what, extra, requestContext));
    }

    private void reportShow(BaseAdAdapter baseAdAdapter) {
        SessionStatsEvents.reportAdEvent(requestContext, "ad_show", "phase_ad_show", baseAdAdapter);
        AdEventReporter.reportAdUsed(requestContext, "ad_show_adn", baseAdAdapter);
    }
}
