package com.ixnobex.library.base.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * The User-Agent sent with every request: the system's own (http.agent), or one built the same way
 * from the build fields when the system gives none.
 */
public final class UserAgentUtils {

    private UserAgentUtils() {
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/" + System.getProperty("java.vm.version", "")
                    + " (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        }
        return agent;
    }
}
