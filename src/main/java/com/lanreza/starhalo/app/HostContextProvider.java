/*
 * Supplies the library's HostEnvironment with this app's Application instance as its context and
 * with the cipher from CryptoHelper. The context is null until StarHaloApplication.onCreate sets
 * the instance.
 */
package com.lanreza.starhalo.app;

import android.content.Context;

import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.host.StringCipher;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;

public class HostContextProvider implements HostEnvironment {
    @Override
    public Context getContext() {
        return StarHaloApplication.getInstance();
    }

    @Override
    public StringCipher getCipher() {
        return CryptoHelper.getCipher();
    }
}
