/*
 * Callback that hands back a result string together with the key it belongs to.
 */
package com.elravo.sdk.util2;

public interface StringPairCallback {

    void onResult(String key, String result);

}
