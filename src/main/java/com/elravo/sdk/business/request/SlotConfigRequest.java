/*
 * Fetches the config for one ad slot, stores it under the slot key and then lets the load listener
 * start loading. If the pool already has an enabled, unexpired config for the slot, no request is
 * sent and the listener is told at once. A primary-URL failure retries once on the backup URL. A
 * backup failure rejects the load.
 */
package com.elravo.sdk.business.request;

import com.elravo.sdk.business.debug.RequestParamBuilder;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.context.LoadExecutor;
import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.stat.report.AdEventReporter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SlotConfigRequest extends ConfigRequestCallback {
    private LoadExecutor.LoadListener callback;
    private AdTask slot;

    public SlotConfigRequest(AdTask slot, LoadExecutor.LoadListener callback) {
        super(slot.context);
        this.callback = callback;
        this.slot = slot;
    }

    /**
     * 获取资源位配置，并存储 同时加载 slot 。加载失败时，拒绝广告加载。
     * @param slot 广告位
     * @param useBackUrl 使用备用 url
     */
    public final synchronized void fetch(AdTask slot, boolean useBackUrl) {
        ConfigStore pool = slot.context.getPool();
        // Both checks use the slot passed in, while the callbacks and request body below use the
        // slot given to the constructor.
        final boolean configCached = pool.isPlacementEnabled(slot.slotKey) && !pool.isSlotExpired(slot.slotKey);
        if (configCached) {
            final String[] msgs = {"fetch config by slot", "slotKey:" + slot.slotKey, "config not expired"};
            onConfigReady(slot);
            return;
        }
        final String tail = pool.getSlotConfigUrl();
        // forceFetch is always false and the global flag false, so these reports are kept apart
        // from global config fetches.
        AdEventReporter.reportAdMedia(sdkContext, useBackUrl, false, false);
        final String[] msgs = {"fetch config by slot", "slotKey:" + slot.slotKey, "config expired", "url:" + tail};

        DefaultHttpRequest defaultHttpRequest = new DefaultHttpRequest();
        defaultHttpRequest.request = buildRequest(tail, useBackUrl);
        defaultHttpRequest.execute(this);
    }

    @Override
    protected final void onFail(final boolean useBackUrl, final String errorMessage) {
        // The retry reuses this instance, so the same callback and slot receive the backup result.
        if (!useBackUrl) {
            fetch(slot, true);
        } else {
            final AdTask slot = this.slot;
            final String[] msgs = {"request fail", "error msg:" + "[request config fail]"};
            // Only a backup-URL failure rejects the load. A primary failure waits for the retry's
            // outcome.
            callback.onLoadRejected(slot);
        }
        reportFail(errorMessage, useBackUrl, false, false);
    }

    @Override
    protected final void onSuccess(HttpRequestBuilder request, JSONObject result) {
        // The config is stored before onLoadRequested runs, so the listener sees the new slot
        // config when it loads.
        sdkContext.getPool().putConfig(slot.slotKey, result);
        onConfigReady(slot);
        reportSuccess(request, false, false);

    }

    private void onConfigReady(AdTask slot) {
        (new String[1])[0] = "request success";
        callback.onLoadRequested(slot);
    }

    @Override
    protected final JSONObject getRequestBody() {
        RequestParamBuilder builder = sdkContext.getFetchStore();
        final JSONObject pb = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : builder.toMap().entrySet()) {
                pb.put(entry.getKey(), entry.getValue());
            }
            // slot_key tells the server which slot's config to return. It is added after the
            // shared parameters, so it cannot be overwritten by a key of the same name.
            pb.put("slot_key", slot.slotKey);
            pb.put("app_key",sdkContext.getListener().getAppKey());
        } catch (JSONException ignored) {
        }
        return pb;
    }
}
