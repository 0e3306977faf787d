package com.ixnobex.feature.base.host;

/**
 * Encodes and decodes the text fields the api protocol carries encrypted.
 */
public interface StringCipher {
    String encrypt(String plain);

    String decrypt(String encoded);
}
