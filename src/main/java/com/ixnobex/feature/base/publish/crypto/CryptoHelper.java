/*
 * Encrypts and decrypts protocol text with one fixed AES key and IV, offering the two operations
 * both as static methods and as a shared StringCipher. Each call builds its own Cipher through
 * cipher(mode), so no cipher state is shared between calls or threads.
 */
package com.ixnobex.feature.base.publish.crypto;

import android.util.Base64;

import com.ixnobex.feature.base.host.StringCipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's field cipher: AES-128/CBC/PKCS5Padding over UTF-8 text, key and iv below, the
 * result in Base64 without line breaks. Text that does not decode gives "".
 */
public final class CryptoHelper {

    private static final byte[] KEY = "sh.protocol.key1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "sh.protocol.iv01".getBytes(StandardCharsets.UTF_8);

    /**
     * Forwards to the static methods; getCipher always returns this one instance.
     */
    private static final StringCipher CIPHER = new StringCipher() {
        @Override
        public String encrypt(String plain) {
            return CryptoHelper.encrypt(plain);
        }

        @Override
        public String decrypt(String encoded) {
            return CryptoHelper.decrypt(encoded);
        }
    };

    private CryptoHelper() {
    }

    public static StringCipher getCipher() {
        return CIPHER;
    }

    public static String encrypt(String plain) {
        try {
            // A null plain throws NullPointerException, and a cipher setup failure is rethrown
            // unchecked, so encrypt never returns a fallback value.
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encoded) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
