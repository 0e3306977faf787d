package com.ixnobex.feature.activation.request;

/**
 * An activation response that came back without usable data: the server status and message.
 */
public class ActivationException extends Exception {

    private final int status;

    public ActivationException(int status, String msg) {
        super(msg);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
