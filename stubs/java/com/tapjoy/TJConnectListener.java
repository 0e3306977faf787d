/* Stand-in for the Tapjoy SDK (not served by a registry): the members the ad adapters call. */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
