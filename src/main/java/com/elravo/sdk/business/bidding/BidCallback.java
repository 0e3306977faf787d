package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adcore.PriceAd;

import java.util.List;

/**
 * Called once every adapter started by BidManager has reported its price.
 */
public interface BidCallback {

    /**
     * 竞价环节 有广告获取到价格
     * @param adapters
     * 参与竞价的 广告 对象
     */
    void onBidSuccess(List<PriceAd> adapters);

    /**
     * 竞价失败
     */
    void onBidFailed();
}
