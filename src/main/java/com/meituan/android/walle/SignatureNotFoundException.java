package com.meituan.android.walle;

/**
 * The file has no APK signing block.
 */
public class SignatureNotFoundException extends Exception {

    public SignatureNotFoundException(String message) {
        super(message);
    }
}
