/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding. A key string is first decoded by
 * EncodingUtil and then read as hex digits to form the key bytes. The public decrypt helpers use a
 * built-in key string and turn the plaintext into a String or a double, encryptWithHeader frames
 * data before encrypting it, and gzip compresses text. Failures return null or a default value
 * instead of throwing.
 */
package com.elravo.sdk.util2;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    /**
     * Reads each pair of hex digits as one byte, high digit first, so "1f" gives 31. An odd
     * trailing digit is dropped, and a non-hex digit throws NumberFormatException, which the
     * callers catch. An empty string gives null, which makes SecretKeySpec throw so the caller
     * returns null.
     */
    private static byte[] hexToBytes(String str) {
        if (str.length() <= 0) {
            return null;
        }
        byte[] result = new byte[(str.length() / 2)];
        for (int i = 0; i < str.length() / 2; i++) {
            int pos = i * 2;
            result[i] = (byte) ((Integer.parseInt(str.substring(pos, pos + 1), 16) * 16) + Integer.parseInt(str.substring(pos + 1, pos + 2), 16));
        }
        return result;
    }

    public static byte[] encrypt(byte[] data, String origKey) {
        try {
            // The decoded text must hold hex digits for 16, 24 or 32 key bytes. Any other size
            // fails in Cipher.init and the method returns null.
            byte[] bytes = EncodingUtil.decode(origKey);
            if (bytes == null) {
                return null;
            }
            byte[] keyBytes = hexToBytes(new String(bytes));
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            instance.init(1, secretKeySpec, ivParameterSpec);
            return instance.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] decrypt(byte[] data, String origKey) {
        try {
            byte[] bytes = EncodingUtil.decode(origKey);
            if (bytes == null) {
                return null;
            }
            byte[] keyBytes = hexToBytes(new String(bytes));
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE. The key and IV are built exactly as in encrypt, so
            // this method inverts it.
            instance.init(2, secretKeySpec, ivParameterSpec);
            return instance.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static double decryptToDouble(String dStr) {
        // -1.0 is returned for blank input, for a failed decryption, and for plaintext that is not
        // a number.
        double result = -1.0;
        if (StringUtils.isBlank(dStr)) {
            return result;
        }

        // The input text is decoded by EncodingUtil first, then decrypted with the built-in key
        // string.
        byte[] bytes = decrypt(EncodingUtil.decode(dStr), "RUVEQjBCNTAzRTgzQUREOUNENDAyQTdENkY2NTYxM0I=");
        if (bytes != null) {
            String ret = new String(bytes);
            try {
                result = Double.valueOf(ret);
            } catch (NumberFormatException e) {
                //ignore
            }
        }
        return result;
    }

    public static byte[] intToBytes(int value) {
        byte[] result = new byte[4];
        // Little-endian: the value 0x01020304 gives the bytes {4, 3, 2, 1}.
        result[3] = (byte) ((value >> 24) & 255);
        result[2] = (byte) ((value >> 16) & 255);
        result[1] = (byte) ((value >> 8) & 255);
        result[0] = (byte) (value & 255);
        return result;
    }

    // Prepends a 16-byte header whose first 4 bytes hold the little-endian data length
    public static byte[] encryptWithHeader(byte[] data, String origKey) {
        if (data == null) {
            return null;
        }
        // Bytes 4 to 15 of the header stay zero. For example, 5 data bytes make a 21-byte buffer,
        // which PKCS5 padding turns into 32 bytes of ciphertext.
        byte[] buffer = new byte[(data.length + 16)];
        System.arraycopy(intToBytes(data.length), 0, buffer, 0, 4);
        System.arraycopy(data, 0, buffer, 16, data.length);
        byte[] encrypted = encrypt(buffer, origKey);
        if (encrypted == null) {
            return null;
        }
        return encrypted;
    }

    public static String decryptToString(byte[] bytes) {
        String str = "";
        // Returns "" when decryption fails.
        byte[] decrypted = decrypt(bytes, "RUVEQjBCNTAzRTgzQUREOUNENDAyQTdENkY2NTYxM0I=");
        return decrypted != null ? new String(decrypted) : str;
    }

    public static byte[] gzip(String strstr) {

        // Null or empty text gives null rather than an empty gzip stream.
        if (TextUtils.isEmpty(strstr)) {
            return null;
        }

        //创建一个新的 byte 数组输出流
        ByteArrayOutputStream os = null;
        GZIPOutputStream gzip = null;
        // The text is turned into bytes with the platform default charset.
        try {
            os = new ByteArrayOutputStream();
            //使用默认缓冲区大小创建新的输出流
            gzip = new GZIPOutputStream(os);
            //写入输出流
            gzip.write(strstr.getBytes());
            // Closing the gzip stream writes its trailer, so the close must come before
            // toByteArray or the output would be incomplete.
            gzip.close();

            byte[] b = os.toByteArray();

            os.flush();
            os.close();

            return b;

        } catch (IOException e) {
            // Any IOException makes the method return null.
            return null;
        }
    }
}
