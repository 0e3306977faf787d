/*
 * Loads a StartApp banner or Mrec view for one placement and hands it to BannerAd. loadAd checks
 * that the activity is still alive, maps the placement type to a width and height, and calls
 * StartAppHelper.waitForInitialization. It then posts view creation and the load request to a
 * ThreadManager handler. The SDK reports back through BannerListener, which builds the product,
 * reports a load error or reports a click. view() returns the created view.
 */
package com.elravo.adn.startapp;

import android.app.Activity;
import android.view.View;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.BannerAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.ThreadManager;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.ads.banner.bannerstandard.BannerStandard;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.common.model.AdPreferences;

import java.lang.ref.WeakReference;

public class StartAppBannerAdn extends BannerAd implements BannerListener {

    /**
     * Holds whichever of Mrec or Banner the posted runnable created; it stays null until that
     * runnable runs.
     */
    private BannerStandard banner;

    public StartAppBannerAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
        StartAppHelper.init(adnInfo.getAdnAppKey(), adTask.activityRef);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        VideoListener.class.getName();
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);
        WeakReference<Activity> activityWeakReference = slotInfo.activityRef;
        final Activity activity = activityWeakReference == null ? null : activityWeakReference.get();
        if (activity == null) {
            onAdError(AdError2.INIT_ERROR.withMessage(" startapp banner activity has recycled."));
            return;
        }
        int[] adSize = null;
        // Types 2, 3 and 4 give 300x250, 300x50 and 320x100. Any other type, for example 5, leaves
        // adSize null and ends with AD_SIZE_ERROR.
        switch (adnInfo.placementType) {
            case 2:
                adSize = new int[]{300, 250};
                break;
            case 3:
                adSize = new int[]{300, 50};
                break;
            case 4:
                adSize = new int[]{320, 100};
                break;
            default:
                break;
        }

        if (adSize == null) {
            String[] logParams = {
                    "invalidate display ad size, please check platform config"
            };
            onAdError(AdError2.AD_SIZE_ERROR.withMessage(" startapp banner size not exists."));
            return;
        }

        // The size check runs first, so a bad configuration fails without waiting for
        // initialization.
        if (!StartAppHelper.waitForInitialization()) {
            onAdError(AdError2.INIT_ERROR.withMessage(" startapp banner is not initialized."));
            String[] logParams = {
                    "adn is not initialized"
            };
            return;
        }

        // adSize is reassigned in the switch, so it is not effectively final and needs this copy
        // before the runnable can capture it.
        final int[] finalAdSize = adSize;
        // View creation, the load call and onAdSend all happen inside the posted runnable, so
        // loadAd returns before any of them.
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                // placement type 2 is loaded as an Mrec, the rest as a sized banner
                if (2 == adnInfo.placementType) {
                    banner = new Mrec(activity, new AdPreferences().setAdTag(adnInfo.getPlacementId()),
                            StartAppBannerAdn.this);
                    banner.loadAd();
                    String[] logParams = {
                            "mrect load ad send"
                    };
                } else {
                    banner = new Banner(activity, new AdPreferences().setAdTag(adnInfo.getPlacementId()),
                            StartAppBannerAdn.this);
                    // Only the Banner branch passes the mapped size; the Mrec branch loads without
                    // it.
                    banner.loadAd(finalAdSize[0], finalAdSize[1]);
                    String[] logParams = {
                            "banner load ad send"
                    };
                }
                onAdSend();
            }
        });
    }

    @Override
    public void onReceiveAd(View view) {
        buildProduct();
        String[] logParams = {
                "onReceiveAd"
        };
    }

    @Override
    public void onFailedToReceiveAd(View view) {
        onAdError(AdError2.LOAD_ERROR);
        String[] logParams = {
                "onFailedToReceiveAd"
        };
    }

    @Override
    public void onClick(View view) {
        sendClickCallBack(adAdapter);
        String[] logParams = {
                "onClick"
        };
    }

    @Override
    public void destroy() {

    }

    /**
     * Returns null while adAdapter is unset. Otherwise it returns the banner, which is still null
     * before the runnable has run.
     */
    public View view() {
        if (null == adAdapter)
            return null;

        return banner;
    }

    @Override
    public final boolean isReplaceAdShowFromSdk() {
        return true;
    }
}
