/*
 * Extends the SDK's NativeAdAdapter for feed ads. It adds an age-based expiry, forwards show
 * events to the wrapped NativeAd2's showFromSdk(), swallows events 1, 2 and 4, and builds an
 * AdLocalInfo record from NativeAdData and the product's metadata.
 */
package com.elravo.adn.ucads;

import com.elravo.adn.ucads.storage.AdLocalInfo;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adcore.NativeAd2;
import com.elravo.sdk.business.context.AdTask;

/**
 * 信息流适配器类
 */
public class UcFeedAd extends com.elravo.sdk.business.adapter.NativeAdAdapter {
    private static final String TAG = "";

    public UcFeedAd(final AdProduct pA, final NativeAd2 pM, final AdTask pS) {
        super(pA, pM, pS);
    }

    @Override
    public final boolean isExpired() {
        if (super.isExpired()) {
            return true;
        }
        // 超过广告位配置的缓存时长（分钟）即视为过期
        if (isReady() && !isNativeReady()) {
            // The product's label serves as the slot key. With the default 30 minutes, an asset
            // received 31 minutes ago (1,860,000 ms) is expired, because that exceeds 1,800,000
            // ms.
            return System.currentTimeMillis() - getAdProduct().getAssetReceiveTimestamp() > UcAdConfig.getCacheTime(getAdProduct().getLabel()) * 60 * 1000L;
        }
        return false;
    }

    @Override
    public final void onAdShow() {
        super.onAdShow();
        nativeAd.showFromSdk();
    }

    @Override
    public final void onEvent(final int event, final Object extra) {
        // Events 1, 2 and 4 are consumed with no action and never reach the superclass; all other
        // events are handled there.
        switch (event) {
            case 1:
                break;
            case 2:
                break;
            case 4:
                break;
            default:
                super.onEvent(event, extra);
                break;
        }
    }

    /**
     * <p>设置广告源</p>
     *
     * @param adProduct 广告源
     */
    public final void setAdSource(final AdProduct adProduct) {
        this.adProduct = adProduct;
    }

    /**
     * <p>把 native ad info 数据转化为 ad info 数据</p>
     *
     * @param info
     * @return ad info
     */
    public final AdLocalInfo toAdInfo(final NativeAdData info) {

        AdLocalInfo ad = new AdLocalInfo();
        ad.id = instanceId;
        ad.slotKey = getAdProduct().getLabel();
        ad.adnName = getAdProduct().getProductKey();
        ad.advId = getAdProduct().getAdnId();
        ad.placement = getAdProduct().getPlacementId();
        ad.data = info.getAppName();
        ad.time = getAdProduct().getAssetReceiveTimestamp();
        ad.cacheDur = getAdProduct().getExpireTime();
        ad.startTime = info.getStartTime();
        ad.endTime = info.getEndTime();
        getAdProduct().getAdnId();
        ad.isCpt = false;
        getAdProduct().getAdnId();
        ad.mdaType = -1;
        ad.loaded = false;
        ad.isVideo = isReady();
        return ad;
    }
}
