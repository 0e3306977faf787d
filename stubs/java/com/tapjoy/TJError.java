/* Stand-in for the Tapjoy SDK (not served by a registry): the members the ad adapters call. */
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
