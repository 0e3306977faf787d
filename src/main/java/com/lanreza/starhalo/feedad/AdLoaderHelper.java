/*
 * Keeps one process-wide holder that reads the ad configuration once, sets up the mediation
 * provider with the yolink loader factory, and then lazily creates one loader per ad slot. Each
 * slot uses a fixed integer type (trending 1, status feed 2, topic 3, exit pop 4, status detail 5,
 * feed download 6). That type is passed to the loader when it is created and again to refreshAd,
 * addAdsToList or requestAd, so these numbers must stay in step. A slot's load method must run
 * before its show, refresh or get call; until then those calls do nothing or return null.
 */
package com.lanreza.starhalo.feedad;

import android.content.Context;

import com.ixnobex.feature.ad.mediator.publish.AdLoaderConfig;
import com.ixnobex.feature.ad.mediator.publish.AdProvider;
import com.ixnobex.feature.ad.mediator.publish.adinfo.ContextualAdInfo;
import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.lanreza.starhalo.entity.AdConfigEntity;
import com.lanreza.starhalo.entity.FeedAdConfig;
import com.lanreza.starhalo.feedad.yolink.YolinkAdFactory;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.utils.DateUtils;
import com.lanreza.starhalo.utils.LogUtils;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.List;

/**
 * 主要的动作是：拉广告，刷广告
 */

public class AdLoaderHelper {

    /**
     * Read once in the constructor, so later changes to the app config are not seen by this
     * instance.
     */
    private final AdConfigEntity adConfig;

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AdLoaderHelper sInstance;
    /**
     * Stays null when ad_switch is 0. The load methods do not check the switch, so loaders made
     * then are given a null provider.
     */
    private AdProvider adManager;

    private FeedAdLoader trendingFeedLoader;

    private FeedAdLoader statusFeedLoader;

    private FeedAdLoader topicLoader;

    private FeedAdLoader exitPopLoader;

    private FeedAdLoader statusDetailLoader;

    private InterstitialAdLoader feedDownloadLoader;

    /**
     * Only the context of the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static AdLoaderHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdLoaderHelper.class) {
                if (sInstance == null) {
                    LogUtils.debug("ADLoaderHelper", "getInstance");
                    sInstance = new AdLoaderHelper(context);
                }
            }
        }
        return sInstance;
    }

    private AdLoaderHelper(Context context) {
        this.adConfig = AppConfigHelper.getInstance().getAdConfig();
        LogUtils.debug("ADLoaderHelper","adConfig=="+adConfig.toString());
        if (adConfig.getAd_switch() == 0) {
            return;
        }
        initAdManager(context);
    }

    public AdProvider initAdManager(Context context) {
        if (context == null || adConfig.getAd_switch() == 0) {
            return null;
        }
        adManager = ServiceLocator.get(AdProvider.class);
        String admobKEY = adConfig.getAd_admob_key();
        String product_address = adConfig.getAd_config_base_url();
        // Both sides are fixed, differing literals, so the comparison is false. The production
        // base URL is chosen, and the config below is built with enabled set to false.
        String place_url = "dev".equals("product") ? adConfig.getTest_ad_config_base_url() : product_address;
        AdLoaderConfig adLoaderConfig = new AdLoaderConfig.Builder().setLoaderFactory(new YolinkAdFactory(context, admobKEY)).setEnabled("dev".equals("product")).setPlacement(place_url).build();
        adManager.setConfig(adLoaderConfig);
        return adManager;
    }

    public void loadTrendingFeed(Context context) {
        // Does nothing when this slot has no native config; a repeat call after creation keeps the
        // existing loader.
        if (adConfig.getNative_ad().getTrending_feed() == null || context == null) {
            return;
        }
        if (trendingFeedLoader == null) {
            trendingFeedLoader = new FeedAdLoader(context, adConfig, 1, adManager, true);
        }
    }

    public void loadStatusFeed(Context context) {
        if (adConfig.getNative_ad().getStatus_feed() == null || context == null) {
            return;
        }
        if (statusFeedLoader == null) {
            statusFeedLoader = new FeedAdLoader(context, adConfig, 2, adManager, true);
        }
    }

    public void loadTopic(Context context) {
        if (adConfig.getNative_ad().getTopic() == null || context == null) {
            return;
        }
        if (topicLoader == null) {
            // Built with false as the last argument, like status detail, while the other three
            // feed loaders pass true; these two are the slots refreshAd can restart.
            topicLoader = new FeedAdLoader(context, adConfig, 3, adManager, false);
        }
    }

    public void loadExitPop(Context context) {
        if (adConfig.getNative_ad().getExit_pop() == null || context == null) {
            return;
        }
        if (exitPopLoader == null) {
            exitPopLoader = new FeedAdLoader(context, adConfig, 4, adManager, true);
        }
    }

    public void loadStatusDetail(Context context) {
        if (adConfig.getNative_ad().getStatus_detail() == null || context == null) {
            return;
        }
        if (statusDetailLoader == null) {
            statusDetailLoader = new FeedAdLoader(context, adConfig, 5, adManager, false);
        }
    }

    public void loadFeedDownload(Context context) {
        if (context == null) {
            return;
        }
        // Fast path without locking. The null check is repeated inside the lock, so two concurrent
        // calls here cannot both create the loader.
        if (feedDownloadLoader != null) {
            return;
        }
        FeedAdConfig feedAdConfig = adConfig.getInterstitial_ad().getFeed_download();
        synchronized (this) {
            if (feedDownloadLoader == null && feedAdConfig != null) {
                feedDownloadLoader = new InterstitialAdLoader(context, adConfig, 6, adManager);
            }
        }
    }

    /**
     * Topic和StatusDetail的广告位可以刷新
     */
    public void refreshAd(int type) {
        // Only types 3 and 5 are handled; any other value, or a slot whose load method has not
        // run, is ignored.
        switch (type) {
            case 3:
                if (topicLoader != null) {
                    topicLoader.start();
                }
                break;

            case 5:
                if (statusDetailLoader != null) {
                    statusDetailLoader.start();
                }
                break;
            default:
        }
    }

    /**
     * 根据广告加载情况，把广告插入列表。
     */
    public void showStatusFeed(List searchList) {
        if (statusFeedLoader != null) {
            statusFeedLoader.addAdsToList(searchList, 2);
        }
    }

    public void showTopic(List video_containers) {
        if (topicLoader != null) {
            topicLoader.addAdsToList(video_containers, 3);
        }
    }

    public void showStatusDetail(List statusDetail_containers) {
        if (statusDetailLoader != null) {
            statusDetailLoader.addAdsToList(statusDetail_containers, 5);
        }
    }

    /**
     * exit pop和feed download的广告位，在需要的时候直接拿广告。
     */
    public NativeAdInfo getExitPopAd() {
        if (exitPopLoader != null) {
            // Returns null when loadExitPop has not created the loader, for example because the
            // exit_pop config is missing.
            return exitPopLoader.requestAd(4);
        }
        return null;
    }

    public void clearFeedDownload(int position) {
        if (feedDownloadLoader != null) {
            // Passes null to init on the ad held for this position, if the interstitial loader
            // returns one.
            ContextualAdInfo adToShow = feedDownloadLoader.getAdToShow(position);
            if (adToShow != null) {
                adToShow.init(null);
            }
        }
    }

    /**
     * 是否是新用户
     */
    public int isNewUser() {
        long installTime = SpUtils.getLong("k_install_time");
        long todayTime = System.currentTimeMillis();
        long daysBetween = DateUtils.daysBetween(installTime, todayTime);
        // Example: with is_new_duration 7, an install 3 days ago gives 3 < 7 and returns 1; at 7
        // or more days it returns 0.
        return daysBetween < adConfig.getIs_new_duration() ? 1 : 0;
    }
}
