/* Stand-in for the Vungle SDK (not served by a registry): the members the ad adapters call. */
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
