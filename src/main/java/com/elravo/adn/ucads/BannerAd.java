/*
 * Wraps one parsed banner response and its PriceAd source for the shared ad lifecycle, and exposes
 * the banner data as its UcAdInfo. show() and close() pass events to the inherited listener;
 * close() first calls onReady() on the banner resource when one is attached.
 */
package com.elravo.adn.ucads;

import com.elravo.adn.ucads.bannerres.BannerBase;
import com.elravo.sdk.business.adcore.PriceAd;

/**
 * banner 广告
 */
public final class BannerAd extends AbstractUcAd {

    private final BannerBase.Listener bannerCallback = new BannerBase.Listener() {

    };

    protected BannerAdData data;
    private PriceAd adProcessor;
    BannerAdListener listener3;
    private BannerBase bannerRes;

    public BannerAd(final BannerAdData data, final PriceAd adProcessor) {
        this.data = data;
        this.adProcessor = adProcessor;
    }

    public BannerAdData getBannerAdData() {
        return data;
    }

    @Override
    public UcAdInfo getAdInfo() {
        return data;
    }

    /**
     * 显示
     */
    public void show() {
        listener.onAdShow(this);
    }

    /**
     * 资源回收
     */
    public void close() {
        if (bannerRes != null) {
            bannerRes.onReady();
        }
        listener.onAdClose(this);
    }

    /**
     * 广告结果回调
     */
    public interface BannerAdListener {}
}
