/*
 * Round-trips a JSON string containing a non-ASCII character through CryptoHelper.encrypt and the
 * cipher's decrypt. It also checks that CryptoHelper.decrypt returns an empty string, rather than
 * throwing, for text that is not cipher text.
 */
package com.ixnobex.feature.base.publish.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoHelperTest {

    @Test
    public void encryptedFieldDecryptsBackAndBadTextGivesEmpty() {
        String json = "{\"uid\":\"u1\",\"name\":\"Añita\"}";
        String encoded = CryptoHelper.encrypt(json);
        assertNotEquals(json, encoded);
        assertEquals(json, CryptoHelper.getCipher().decrypt(encoded));
        assertEquals("", CryptoHelper.decrypt("not a cipher text"));
    }
}
