package com.ixnobex.feature.base.host;

import android.content.Context;

/**
 * What the app gives its libraries: the application context and the response cipher.
 */
public interface HostEnvironment {
    Context getContext();

    StringCipher getCipher();
}
