package com.ixnobex.feature.network.okhttp;

/**
 * An only-if-cached request found no stored response.
 */
public class NoCacheException extends Exception {

    public NoCacheException(String message) {
        super(message);
    }
}
