package com.ixnobex.feature.emoji;

import android.content.Context;
import android.os.Build;

/**
 * Sets up emoji support once per process. Emoji are drawn by the platform's own emoji font,
 * which every supported version (API 19 and later) has; isInitialized tells the input screens
 * whether to build the emoji panel.
 */
public class EmojiManager {

    private static volatile boolean initialized;

    public static void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        initialized = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
