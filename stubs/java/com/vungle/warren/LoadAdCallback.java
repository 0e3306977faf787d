/* Stand-in for the Vungle SDK (not served by a registry): the members the ad adapters call. */
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable cause);
}
