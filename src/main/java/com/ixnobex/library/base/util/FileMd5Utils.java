/*
 * Streams the file through an MD5 digest in 8 KB chunks, so a large file never sits in memory
 * whole, then writes the 16-byte digest as hex, two digits per byte with the high nibble first.
 */
package com.ixnobex.library.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content, as 32 lower-case hex digits (the upload check sends it as filemd5).
 */
public final class FileMd5Utils {

    private FileMd5Utils() {
    }

    public static String getMd5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // The & 0xf after the shift drops the sign bits of a negative byte: for 0xA3, (b >> 4)
            // & 0xf is 10 and gives 'a', and b & 0xf is 3 and gives '3'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
