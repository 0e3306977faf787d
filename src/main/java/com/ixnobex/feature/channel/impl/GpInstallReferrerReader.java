/*
 * Fetches the Google Play install referrer and holds it as a GpReferrerEntity. startReferrer first
 * tries to rebuild the entity from CampaignPrefs; only when that is skipped does it build an
 * InstallReferrerClient and connect, with this object as the state listener. When setup finishes,
 * the details are fetched on OK and the connection is closed. handleReferrerResponse then stores
 * the entity, writes it to CampaignPrefs, logs an install_referrer event and tells the listener.
 * getReferrer returns whatever entity is held, so it is null until one of the two paths has
 * produced one.
 */
package com.ixnobex.feature.channel.impl;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.channel.entity.GpReferrerEntity;
import com.ixnobex.feature.channel.source.ReferrerSource;
import com.ixnobex.feature.channel.storage.CampaignPrefs;
import com.ixnobex.library.base.log.LogManager;

/**
 * 获取gp的InstallReferrer
 */
public class GpInstallReferrerReader implements InstallReferrerStateListener, ReferrerSource {

    /**
     * Created only when the stored result isn't reused; it stays null otherwise, which makes
     * startReferrer return without connecting.
     */
    private InstallReferrerClient referrerClient;

    private GpReferrerEntity referrerEntity;
    /**
     * Told of each setup result and of disconnects; only the latest listener set is kept.
     */
    private ReferrerListener listener;

    /**
     * 恢复或者重新连接google play的InstallReferrerApi
     */
    private void restoreOrConnect() {
        // Compared in seconds: curTime is seconds and the stored install time is milliseconds,
        // hence the divide. E.g. a stored 1,000,000,000,000 ms is 1,000,000,000 s; at
        // 1,000,100,000 s the gap is 100,000, under 172,800, so the stored values are used. With
        // nothing stored the install time is 0, the gap is the whole epoch count, and a client is
        // built.
        final long curTime = System.currentTimeMillis() / 1000;
        final long installTime = CampaignPrefs.getLong("k_install_time", 0);
        // Within 48 hours the stored result is reused instead of connecting again
        if (curTime - installTime / 1000 < 172_800) {
            // Rebuilt from the keys handleReferrerResponse writes; no listener is told on this
            // path.
            referrerEntity = new GpReferrerEntity(CampaignPrefs.getInt("k_response_code", 4),
                    CampaignPrefs.getString("k_referrer", ""),
                    CampaignPrefs.getLong("k_click_time", 0),
                    CampaignPrefs.getLong("k_install_time", 0));
        } else if (referrerClient == null) {
            // The client is built at most once; a later start past the 48-hour window reuses the
            // existing client.
            referrerClient = InstallReferrerClient.newBuilder(ServiceLocator.get(HostEnvironment.class).getContext()).build();
        }
    }

    @Override
    public void startReferrer() {
        restoreOrConnect();
        if (referrerClient == null) {
            return;
        }
        try {
            // The result arrives later through onInstallReferrerSetupFinished or
            // onInstallReferrerServiceDisconnected; any exception from starting the connection is
            // only printed.
            referrerClient.startConnection(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getReferrer() {
        return referrerEntity != null ? referrerEntity.getReferrer() : null;
    }

    /**
     * A null response leaves the previous entity, possibly null, in place, yet the listener is
     * still called with it.
     */
    private void handleReferrerResponse(int responseCode, ReferrerDetails response) {
        if (response != null) {
            if (response.getInstallReferrer() != null) {
                LogManager.debug("GpInstallReferrer", "InstallReferrer: %s, referer click time: %d, referer install time: %d", response.getInstallReferrer(), response.getReferrerClickTimestampSeconds(), response.getInstallBeginTimestampSeconds());
            }
            // Play reports seconds while the stored values are milliseconds, e.g. 1,700,000,000 s
            // becomes 1,700,000,000,000 ms, which restoreOrConnect divides back.
            final long clickTime = response.getReferrerClickTimestampSeconds() * 1000L;
            final long installTime = response.getInstallBeginTimestampSeconds() * 1000L;
            referrerEntity = new GpReferrerEntity(responseCode, response.getInstallReferrer(), clickTime, installTime);
            // Persisting these four keys is what lets restoreOrConnect skip the connection on
            // later starts within 48 hours of the install time.
            CampaignPrefs.putInt("k_response_code", responseCode);
            CampaignPrefs.putString("k_referrer", response.getInstallReferrer());
            CampaignPrefs.putLong("k_click_time", clickTime);
            CampaignPrefs.putLong("k_install_time", installTime);
            EventLogger.event("install_referrer").put("referrer", response.getInstallReferrer()).send();
        }
        if (listener != null) {
            listener.onReferrerReceived(referrerEntity);
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        ReferrerDetails response = null;
        // Only OK fetches details; every other code ends with a null response.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    LogManager.debug("GpInstallReferrer", "InstallReferrer connected");
                    // Stays null if this call throws RemoteException, in which case handling
                    // proceeds as for a failed setup.
                    response = referrerClient.getInstallReferrer();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                LogManager.debug("GpInstallReferrer", "InstallReferrer not supported-1");
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                LogManager.debug("GpInstallReferrer", "InstallReferrer not supported-2");
                break;
            default:
                LogManager.debug("GpInstallReferrer", "responseCode not found.");
                break;
        }
        // The connection is closed before handling because the details, if any, are already in
        // hand.
        referrerClient.endConnection();
        handleReferrerResponse(responseCode, response);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        LogManager.debug("GpInstallReferrer", "Install Referrer service disconnected");
        // A disconnect reports failure to the listener without touching the stored entity.
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    public void setListener(ReferrerListener listener) {
        this.listener = listener;
    }
}
