/*
 * Adapts a BannerAd to AdLifecycle: showFromSdk() triggers its show callback, and destroy() closes
 * it and releases its banner resource.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.business.adcore.AdLifecycle;

/**
 * banner 广告的生命周期适配
 */
public final class BannerAdWrapper implements AdLifecycle {

    private BannerAd bannerAd;

    public BannerAdWrapper(final BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void showFromSdk() {
        bannerAd.show();
    }

    @Override
    public void destroy() {
        bannerAd.close();
    }
}
