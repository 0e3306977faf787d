package com.ixnobex.feature.ad.mediator.publish;

/**
 * An error code and message of the mediator.
 */
public class AdError2 {

    private final int code;
    private final String message;

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
