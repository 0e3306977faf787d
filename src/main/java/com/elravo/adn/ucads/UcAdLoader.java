/*
 * Loads ads for one slot, either from the network or from the local database cache, turns each
 * JSON entry into a NativeAdImpl or a BannerAd, and reports the outcome through LoadCallback. Both
 * paths end in dispatchResult(), which hands parsing to ThreadManager, and that task runs
 * parseAds(). Loaded ads build up in a list kept between calls, so once the list holds anything,
 * loadAds() reports it again without a new request. The request's adMode picks the callback: mode
 * 2 goes to onPriceCallBack, and any other mode goes to onAdLoaded or onAdError together with the
 * request's isLocal flag.
 */
package com.elravo.adn.ucads;

import android.database.DatabaseUtils;

import com.elravo.adn.ucads.cache.AdLocalCacheManager;
import com.elravo.adn.ucads.storage.AdLocalInfo;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.JsonResponseCallback;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告加载，包括网络请求和本地缓存
 */
public final class UcAdLoader {

    /**
     * 存储已加载好的ad，包括缓存
     */
    private List<AbstractUcAd> ads = new ArrayList<AbstractUcAd>();

    /**
     * 广告类型
     */
    protected int adType = -1;
    protected LoadCallback listener;
    private BusinessContext context;

    private PriceAd adSource;

    /**
     * 初始化UcAdLoader
     */
    public UcAdLoader(int adType,
                      LoadCallback listener,
                      BusinessContext context,
                      PriceAd adSource) {
        this.adType = adType;
        this.listener = listener;
        this.context = context;
        this.adSource = adSource;
    }

    /**
     * 请求广告
     *
     * @param request
     */
    public final void loadAds(final AdRequest2 request) {
        // return ad if it is already loaded
        if (!ads.isEmpty()) {
            // A non-empty list means an earlier parse succeeded, so those same ads are reported
            // and no HTTP request is made; this request's adMode and isLocal still choose the
            // callback.
            notifySuccess(request);
            return;
        }

        HttpRequestBuilder builder = request.request;
        String[] logTarget = new String[]{"", "url:" + builder.getUrl()};
        DefaultHttpRequest httpRequest = new DefaultHttpRequest();
        httpRequest.request = builder;
        httpRequest.execute(new JsonResponseCallback(BusinessContext.getAppContext()) {
            @Override
            public void onFailure() {
                String[] logTarget = new String[]{"UcAds adn response fail"};
                notifyError(request, AdError2.NETWORK_ERROR);
            }

            @Override
            public void onFailure(HttpRequestBuilder requestBuilder, HttpError error) {
                String[] logTarget = new String[]{"UcAds adn response fail"};
                notifyError(request, AdError2.NETWORK_ERROR);
            }

            @Override
            public void onObjectResponse(JSONObject json) {
                String[] logTarget = new String[]{"UcAds adn ortb response success"};
                JSONArray result = null;
                // For an OpenRTB-style body, only an array taken from the first seatbid is used; a
                // missing or empty seatbid list leaves result null, and dispatchResult reports
                // that as INVALID_RESPONSE.
                JSONArray seatbids = json.optJSONArray("seatbid");
                if (seatbids != null && seatbids.length() > 0) {
                    JSONObject seatbid = seatbids.optJSONObject(0);
                    if (seatbid != null) {
                        result = seatbid.optJSONArray("");
                    }
                }
                // The response-level ids are copied onto every entry, together with a marker of 2,
                // so each parsed ad carries them.
                String bidId = json.optString("bidid");
                String searchId = json.optString("");
                if (result != null) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject o = result.optJSONObject(i);
                        try {
                            // A JSONException on one entry is only logged; that entry is still
                            // dispatched with whatever fields were set before the failure.
                            o.put("bidid", bidId).put("search_id", searchId).put("", 2);
                        } catch (JSONException e) {
                            Logger.log("UcAdLoader", e.getMessage());
                        }
                    }
                }
                dispatchResult(result, request);
            }

            @Override
            public void onArrayResponse(JSONArray json) {
                String[] logTarget = new String[]{"UcAds adn json response success"};
                dispatchResult(json, request);
            }
        });
    }

    /**
     * 请求本地缓存的广告
     *
     * @param request
     */
    public final void loadLocalCache(final AdRequest2 request) {
        // When useCache is off, the cache is not read at all, and the caller gets CACHE_DISABLED
        // through the usual error path.
        if (!request.useCache) {
            notifyError(request, AdError2.CACHE_DISABLED);
            return;
        }
        AdLocalCacheManager cacheManager = AdLocalCacheManager.SingletonHolder.getInstance();
        // The callback is called directly at the end of this method on the calling thread, once
        // both queries have returned, rather than asynchronously.
        AdLocalCacheManager.QueryCallback callback = new AdLocalCacheManager.QueryCallback() {
            @Override
            public void onResult(List<AdLocalInfo> infoList) {
                JSONArray jsonArray = new JSONArray();
                // The stored JSON of each row is rebuilt and tagged with values from that row,
                // such as its video flag; rows whose JSON fails to parse are logged and skipped.
                for (AdLocalInfo info : infoList) {
                    try {
                        JSONObject o = new JSONObject(info.data);
                        o.put("shd_is_video", info.isVideo).put("", info.time).put("", info.vastSimple)
                                .put("", true);
                        jsonArray.put(o);
                    } catch (JSONException e) {
                        Logger.log("UcAdLoader", "loadLocalCache error: " + e.getMessage());
                    }
                }
                // An empty cache still dispatches an empty array, and parseAds turns that into
                // INVALID_RESPONSE unless ads were already loaded.
                dispatchResult(jsonArray, request);
            }
        };
        long currentTime = System.currentTimeMillis();
        // 图片广告只取未过期的，视频广告全部读取
        String slotKey = toSqlLiteral(request.slotKey);
        String placement = toSqlLiteral(request.placement);
        String extra = toSqlLiteral(request.extra);
        // Both queries match slotKey, placement, extra against adn, and position against adv_id.
        // Image rows must also still be within cache_dur of now: with now - time = 600000 and
        // cache_dur = 1800000, a row is kept. At most the 2 newest image rows are taken, while all
        // matching video rows are returned newest first, ignoring their age. Image rows come first
        // in the combined list.
        String imageSql = "select * from ad_local_img where (slotKey = " + slotKey + " and placement = " + placement + " and adn = "
                + extra + " and adv_id = " + request.position + " and (" + currentTime
                + "-time < cache_dur)) order by time desc limit 2";
        String videoSql = "select * from ad_local_vi where (slotKey = " + slotKey + " and placement = " + placement + " and adn = "
                + extra + " and adv_id = " + request.position + ") order by time desc";
        List<AdLocalInfo> infoList = cacheManager.dao.queryImageAds(imageSql);
        infoList.addAll(cacheManager.dao.queryVideoAds(videoSql));
        Logger.log("LocalCacheManager", "loadLocalCache infoList size = " + infoList.size());
        callback.onResult(infoList);
    }

    /**
     * Null becomes the SQL keyword null, and "= null" matches no row in SQL, so a null field
     * returns nothing; any other value is quoted and escaped by sqlEscapeString.
     */
    private static String toSqlLiteral(String value) {
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    protected final void dispatchResult(final JSONArray array, final AdRequest2 request) {
        // Parsing and the listener callbacks run inside the task handed to ThreadManager, not on
        // the thread that delivered the response.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                if (array == null) {
                    notifyError(request, AdError2.INVALID_RESPONSE);
                } else {
                    parseAds(adType, request, array);
                }
            }
        });
    }

    /**
     * 解析广告
     *
     * @param adType
     * @param request
     * @param array
     */
    protected final void parseAds(final int adType,
                                  final AdRequest2 request,
                                  JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            final JSONObject jsonObject = array.optJSONObject(i);
            AbstractUcAd ucAd = null;
            switch (adType) {
                case 3:
                    // 按广告自身的类型决定创建 native 还是 banner
                    int type = -1;
                    // A type of 1 or 4 builds a native ad and 8 builds a banner; any other type,
                    // including a missing one (-1), skips the entry. For the marked form, the type
                    // comes from a nested object's ad_type.
                    if (jsonObject.optInt("", -1) == 2) {
                        JSONObject inner = jsonObject.optJSONObject("");
                        if (inner != null) {
                            type = inner.optInt("ad_type", -1);
                        }
                    } else {
                        type = jsonObject.optInt("ulink_ad_type", -1);
                    }
                    if (type == 1 || type == 4) {
                        ucAd = createNativeAd(jsonObject, request);
                    } else if (type == 8) {
                        ucAd = createBannerAd(jsonObject, request);
                    }
                    break;

                case 1:
                    ucAd = createNativeAd(jsonObject, request);
                    break;

                case 2:
                    ucAd = createBannerAd(jsonObject, request);
                    break;
            }
            if (ucAd != null) {
                ads.add(ucAd);
            }
        }
        // The list also holds ads from earlier calls, so success is reported if any ad exists at
        // all, not only one from this array.
        if (ads.isEmpty()) {
            notifyError(request, AdError2.INVALID_RESPONSE);
        } else {
            notifySuccess(request);
        }
    }

    /**
     * 回调通知
     *
     * @param request
     * @param errorCode
     */
    private void notifyError(AdRequest2 request, AdError2 errorCode) {
        // Price callers learn of a failure from a null list instead of an error code.
        if (request.adMode == 2) {
            listener.onPriceCallBack(null);
        } else {
            listener.onAdError(request.adMode, errorCode, request.isLocal);
        }
    }

    /**
     * 回调
     *
     * @param request
     */
    private void notifySuccess(AdRequest2 request) {
        if (request.adMode == 2) {
            // The shared list itself is passed, not a copy, so ads added by later loads also
            // appear in what the listener holds.
            listener.onPriceCallBack(ads);
        } else {
            listener.onAdLoaded(request.adMode, ads, request.isLocal);
        }
    }

    /**
     * 解析NativeAd
     *
     * @param jsonObject
     * @param request
     * @return NativeAd
     */
    private static NativeAdImpl createNativeAd(final JSONObject jsonObject, final AdRequest2 request) {
        final String slotKey = request.slotKey;
        NativeAdData adData = null;
        // A marker of 2 selects NativeAdParser and anything else ChoiceAdParser; an ad that
        // isClickable() rejects returns null before any config is read.
        if (jsonObject.optInt("", -1) == 2) {
            adData = new NativeAdParser(jsonObject);
        } else {
            adData = new ChoiceAdParser(jsonObject);
        }
        if (!adData.isClickable()) {
            return null;
        }
        NativeAdImpl ad = new NativeAdImpl(adData);

        // The fields are filled from per-slot config: clickUrl gets the slot key, bidType the
        // wrapper limit, cacheTime the video timeout, and priority the download mode.
        UcAdData data = new UcAdData();
        data.info = adData;
        data.clickUrl = request.slotKey;
        data.scaleType = UcAdConfig.getScaleType(slotKey);
        data.bidType = UcAdConfig.getWrapperLimit();
        data.cacheTime = UcAdConfig.getVideoTimeout(slotKey);
        data.priority = UcAdConfig.getDownloadMode(slotKey);
        //广告播放达到 ratio 算播放
        data.ratio = UcAdConfig.getRatio(slotKey);
        // mode is 1 only for a video ad when the slot sets player type 1 and a player factory
        // exists; it also chooses the list that getStringList reads.
        data.mode = ad.isVideoAd() ? resolveNativeFlag(UcAdConfig.getPlayerType(slotKey)) : 0;
        data.imageUrls = UcAdConfig.getStringList(slotKey, data.mode);

        ad.setAdData(data);
        ad.setReady(request.isLocal);
        ad.isPlaybackPaused = request.useCache;
        return ad;
    }

    /**
     * 解析BannerAd
     *
     * @param jsonObject
     * @param request
     * @return BannerAd
     */
    private BannerAd createBannerAd(final JSONObject jsonObject, final AdRequest2 request) {

        BannerAdData bannerInfo;
        // A marker of 2 selects DefaultAdParser and anything else BannerAdParser. Banners get only
        // info and clickUrl, with no other slot config.
        if (jsonObject.optInt("", -1) == 2) {
            bannerInfo = new DefaultAdParser(jsonObject);
        } else {
            bannerInfo = new BannerAdParser(jsonObject);
        }
        if (!bannerInfo.isClickable()) {
            return null;
        }
        BannerAd ad = new BannerAd(bannerInfo, adSource);

        UcAdData data = new UcAdData();
        data.info = bannerInfo;
        data.clickUrl = request.slotKey;
        ad.setAdData(data);
        return ad;
    }

    private static int resolveNativeFlag(int playerType) {
        // A player type of 1 without a player factory still gives 0.
        if (BusinessContext.getAdConfig().getPlayerFactory() != null && playerType == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * onPriceCallBack serves adMode 2 for both outcomes, with null meaning failure; the other two
     * methods carry the request's adMode and isLocal back unchanged.
     */
    public interface LoadCallback {
        void onAdLoaded(int adMode, List<AbstractUcAd> ads, boolean isLocal);

        void onPriceCallBack(List<AbstractUcAd> result);

        void onAdError(int adMode, AdError2 error, boolean isLocal);

    }
}
