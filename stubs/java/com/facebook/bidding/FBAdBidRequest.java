/* Stand-in for the Facebook Audience Network bidding library (not served by a registry): the members the ad adapters call. */
package com.facebook.bidding;

import android.content.Context;

public final class FBAdBidRequest {
    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }

    private final String placementId;

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.placementId = placementId;
    }

    public FBAdBidRequest withTestMode(boolean testMode) {
        return this;
    }

    public FBAdBidRequest withTimeoutMS(int timeoutMs) {
        return this;
    }

    /** Answers on a background thread, as the library does. */
    public void getFBBid(final BidResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.handleBidResponse(new FBAdBidResponse(placementId, "no bid"));
            }
        }, "fb-bid").start();
    }
}
