/*
 * Fixed result codes, each a type paired with a code: type 0 for errors, 1 for warnings, 2 for
 * house video media failures, 4 for cancel and 5 for abort; the second constructor carries a
 * message instead and leaves code at 0.
 */
package com.elravo.sdk.util;

/**
 * 定义错误码或者错误消息。
 *
 */
public final class ErrorCode {
    //==============================================================================================
    //              error code
    //==============================================================================================

    public static final ErrorCode OK = new ErrorCode(0, 0);

    /**
     * Shares code -2 with WARN_NO_NET; only type tells them apart, so checks need both fields.
     */
    public static final ErrorCode ERROR_NO_NET = new ErrorCode(0, -2);

    public static final ErrorCode ERROR_UNKNOWN = new ErrorCode(0, -1);


    public static final ErrorCode WARN_NO_NET = new ErrorCode(1, -2);

    public static final ErrorCode WARN_UNKNOWN = new ErrorCode(1, -1);

    public static final ErrorCode WARN_NONE = new ErrorCode(1, 0);

    public static final ErrorCode WARN_TIMEOUT = new ErrorCode(1, 1000);

    public static final ErrorCode CANCEL = new ErrorCode(4, 0);

    public static final ErrorCode ABORT = new ErrorCode(5, 0);

    /** A house video ad's media can't be fetched: no VAST, no media file, no url, no local path, or the ad expired. */
    public static final ErrorCode VAST_MISSING = new ErrorCode(2, 1);
    public static final ErrorCode MEDIA_MISSING = new ErrorCode(2, 2);
    public static final ErrorCode URL_EMPTY = new ErrorCode(2, 3);
    public static final ErrorCode PATH_EMPTY = new ErrorCode(2, 4);
    public static final ErrorCode DOWNLOAD_INVALID = new ErrorCode(2, 5);

    /**
     * 返回错误码
     */
    public int code;
    /**
     * 返回错误消息。
     */
    public String message;
    /**
     * 错误类型
     */
    public int type;

    public ErrorCode(int type, int code) {
        this.code = code;
        this.type = type;
    }

    /**
     * code keeps its default 0 here, the same code as OK, so type has to be checked too.
     */
    public ErrorCode(int type, String message) {
        this.message = message;
        this.type = type;
    }
}
