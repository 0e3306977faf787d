/*
 * Called by a PriceAd when its price fetch has ended, successful or not.
 */
package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adcore.PriceAd;

/**
 * AdnAdapter 获取价格结果的回调
 */
public interface PriceListener {
    void onPriceFetched(PriceAd adapter);
}
