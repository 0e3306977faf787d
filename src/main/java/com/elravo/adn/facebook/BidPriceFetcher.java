package com.elravo.adn.facebook;

import android.content.Context;

import com.facebook.bidding.b;
import com.facebook.bidding.c;
import com.facebook.bidding.d;
import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.util2.ThreadManager;

/**
 * Holds the latest bidding result for one adapter. The field is package-visible so adapters can
 * drop it on loss or destroy.
 */
public final class BidPriceFetcher {
    d bidder;

    public final void requestPrice(Context context, b bidformat, String placementId, String appId, int priceTimtout, final PriceListener listener) {
        new c(context, appId, placementId, bidformat)
                .a(false)
                .a(priceTimtout) // 设置竞价的超时时间
                .a(new c.a_2() {
                    @Override
                    public void a(final d result) {
                        // The result is stored before the listener hop, so the token can be read
                        // as soon as this callback runs, even if the listener is null.
                        bidder = result;
                        ThreadManager.postOnHandler(1, new Runnable() {
                            @Override
                            public void run() {
                                // Exactly one of onPriceSuccess or onPriceError fires for each
                                // result, posted to handler 1. A null listener only skips the
                                // notification.
                                if (result.c()) {
                                    if (listener != null) {
                                        PriceInfo priceInfo = new PriceInfo(result.f(), result.i());
                                        listener.onPriceSuccess(priceInfo);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onPriceError(result.g(), result.j(), result.d(), result.h());
                                    }
                                }
                            }
                        });
                    }
                });
    }

    public final String getBidToken() {
        // Returns "" before any result arrives and after the bidder has been dropped.
        return bidder != null ? bidder.e() : "";
    }

    public final void notifyLoss() {
        // Does nothing when no result is held.
        if (bidder != null) {
            bidder.b();
        }
    }

    public final void notifyWin() {
        // Does nothing when no result is held.
        if (bidder != null) {
            bidder.a();
        }
    }

    public interface PriceListener {
        void onPriceSuccess(PriceInfo priceInfo);
        void onPriceError(String s, int i, String s1, String s2);
    }
}
