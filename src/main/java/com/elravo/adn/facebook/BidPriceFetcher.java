/*
 * Requests a bid price from Facebook's bidding API for one placement and keeps the latest bid
 * response. Success is forwarded to a PriceListener as a PriceInfo, and failure as the response's
 * error details. The stored response then supplies the bid payload used to load the ad and
 * receives the win or loss notice. getBidToken, notifyWin and notifyLoss have no effect until a
 * response has arrived. Same-package callers drop a bid by setting bidder to null directly.
 */
package com.elravo.adn.facebook;

import android.content.Context;

import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.util2.ThreadManager;

public final class BidPriceFetcher {
    /**
     * Package-private so the ad classes in this package can clear it. It is null until the first
     * response arrives, and each later response replaces it, whether it succeeded or failed.
     */
    FBAdBidResponse bidder;

    /**
     * priceTimtout is handed to withTimeoutMS, so it is in milliseconds. listener may be null, and
     * the response is still stored.
     */
    public final void requestPrice(Context context, FBAdBidFormat bidformat, String placementId, String appId, int priceTimtout, final PriceListener listener) {
        new FBAdBidRequest(context, appId, placementId, bidformat)
                .withTestMode(false)
                .withTimeoutMS(priceTimtout) // 设置竞价的超时时间
                .getFBBid(new FBAdBidRequest.BidResponseCallback() {
                    @Override
                    public void handleBidResponse(final FBAdBidResponse result) {
                        // Stored before the listener is posted, and stored even for a failed
                        // response, so getBidToken then returns that response's payload.
                        bidder = result;
                        // The listener is called from a runnable posted through ThreadManager, not
                        // directly inside the SDK callback.
                        ThreadManager.postOnHandler(1, new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    if (listener != null) {
                                        PriceInfo priceInfo = new PriceInfo(result.getPrice(), result.getCurrency());
                                        listener.onPriceSuccess(priceInfo);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onPriceError(result.getPlacementId(), result.getHttpStatusCode(), result.getErrorMessage(), result.getPlatformTransactionId());
                                    }
                                }
                            }
                        });
                    }
                });
    }

    public final String getBidToken() {
        // Empty string when no response has arrived yet or bidder was cleared.
        return bidder != null ? bidder.getPayload() : "";
    }

    public final void notifyLoss() {
        // Does nothing when no bid response is stored.
        if (bidder != null) {
            bidder.notifyLoss();
        }
    }

    public final void notifyWin() {
        // Does nothing when no bid response is stored.
        if (bidder != null) {
            bidder.notifyWin();
        }
    }

    public interface PriceListener {
        void onPriceSuccess(PriceInfo priceInfo);
        void onPriceError(String placementId, int statusCode, String errorMessage, String transactionId);
    }
}
