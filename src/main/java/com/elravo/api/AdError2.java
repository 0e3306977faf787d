/*
 * Describes an ad failure as an error code, a sub code and a message. The public constants give
 * each SDK error a fixed code and text, several under two names. Callers add context with
 * withMessage, which returns a new error instead of changing a shared constant. Only the sub code
 * can change after construction.
 */
package com.elravo.api;

/**
 * An ad error of the SDK: a code, an optional sub code and a message. The constants are the SDK's
 * own errors; withMessage gives a copy with extra detail.
 */
public class AdError2 {

    /**
     * Every constant here is built with sub code 0 through the two-argument constructor.
     */
    public static final AdError2 NETWORK_ERROR = new AdError2(1000, "network error");
    public static final AdError2 NO_FILL = new AdError2(1001, "no fill");
    public static final AdError2 TOO_MANY_REQUESTS = new AdError2(1002, "too many requests");
    public static final AdError2 INTERNAL_ERROR = new AdError2(1003, "internal error");
    public static final AdError2 NO_AD = new AdError2(1004, "no ad");
    public static final AdError2 LOAD_TIMEOUT = new AdError2(1005, "load ad time out");
    /**
     * An alias holding the same object as LOAD_TIMEOUT, so == between them is true and both carry
     * 1005. LOAD_FAILED, AD_SIZE_ERROR and AD_NOT_READY alias LOAD_ERROR, BANNER_SIZE_INVALID and
     * NOT_READY in the same way.
     */
    public static final AdError2 LOAD_AD_TIME_OUT = LOAD_TIMEOUT;
    public static final AdError2 REQUEST_AD_TIME_OUT = new AdError2(1006, "request ad time out");
    public static final AdError2 INIT_ERROR = new AdError2(1007, "adn init error");
    public static final AdError2 SDK_NOT_INITIALIZED = new AdError2(1008, "sdk not initialized");
    public static final AdError2 LOAD_ERROR = new AdError2(1009, "load error");
    public static final AdError2 LOAD_FAILED = LOAD_ERROR;
    public static final AdError2 ADN_ERROR = new AdError2(1011, "adn error");
    public static final AdError2 ADN_LOAD_ERROR = new AdError2(1012, "adn load error");
    public static final AdError2 EMPTY_ADN_ERROR = new AdError2(1013, "adn returned empty error");
    public static final AdError2 CONFIG_ERROR = new AdError2(1014, "config error");
    public static final AdError2 ADN_CONFIG_ERROR = new AdError2(1015, "adn config error");
    public static final AdError2 BANNER_SIZE_INVALID = new AdError2(1016, "banner size invalid");
    public static final AdError2 AD_SIZE_ERROR = BANNER_SIZE_INVALID;
    public static final AdError2 NOT_READY = new AdError2(1017, "ad not ready");
    public static final AdError2 AD_NOT_READY = NOT_READY;
    public static final AdError2 AD_EXPIRED = new AdError2(1018, "ad expired");
    public static final AdError2 ADAPTER_ERROR = new AdError2(1019, "adapter error");
    public static final AdError2 TASK_DUPLICATED = new AdError2(1020, "task duplicated");
    public static final AdError2 LOAD_REJECTED = new AdError2(1021, "load rejected");
    public static final AdError2 PRELOAD_DISABLED = new AdError2(1022, "preload disabled");
    public static final AdError2 CACHE_DISABLED = new AdError2(1023, "cache disabled");
    public static final AdError2 CONTEXT_UNAVAILABLE = new AdError2(1024, "context unavailable");
    public static final AdError2 REQUEST_FAILED = new AdError2(1025, "request failed");
    public static final AdError2 INVALID_RESPONSE = new AdError2(1026, "invalid response");
    public static final AdError2 PLACEMENT_UNAVAILABLE = new AdError2(1027, "placement unavailable");
    public static final AdError2 REQUEST_NOT_ALLOWED = new AdError2(1028, "request not allowed");
    public static final AdError2 REQUEST_ALL_AD_NODE_FAIL = new AdError2(1029, "all ad nodes failed");
    public static final AdError2 PRICE_NO_PRICE = new AdError2(1030, "no price");
    public static final AdError2 BID_FAILED = new AdError2(1031, "bid failed");
    public static final AdError2 INVALID_PARAMS = new AdError2(1032, "invalid params");
    public static final AdError2 DEFAULT_ERROR = new AdError2(1033, "unknown error");

    private final int errorCode;
    /**
     * Not final, unlike the code and message: setErrorSubCode can change it after construction.
     */
    private int errorSubCode;
    private final String errorMessage;

    /**
     * The shorter constructors fill in sub code 0 and an empty message.
     */
    public AdError2(int errorCode) {
        this(errorCode, 0, "");
    }

    public AdError2(int errorCode, String errorMessage) {
        this(errorCode, 0, errorMessage);
    }

    public AdError2(int errorCode, int errorSubCode) {
        this(errorCode, errorSubCode, "");
    }

    public AdError2(int errorCode, int errorSubCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorSubCode = errorSubCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Keeps the code and sub code and appends detail right after the message with no separator:
     * NO_FILL.withMessage(": slot A") has the message "no fill: slot A". The constant itself is
     * left as it was.
     */
    public AdError2 withMessage(String detail) {
        return new AdError2(errorCode, errorSubCode, errorMessage + detail);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubCode() {
        return errorSubCode;
    }

    /**
     * Changes this instance in place; on one of the shared constants, the new sub code is seen by
     * every holder of that constant.
     */
    public void setErrorSubCode(int errorSubCode) {
        this.errorSubCode = errorSubCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Joins the code and sub code with a slash: NO_FILL prints AdError{1001/0, no fill}.
     */
    @Override
    public String toString() {
        return "AdError{" + errorCode + "/" + errorSubCode + ", " + errorMessage + "}";
    }
}
