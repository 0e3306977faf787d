/*
 * Shared Admob helpers: one maps the network's numeric load error codes to AdError2, and the other
 * warms the WebView default user agent once per process.
 */
package com.elravo.adn.admob;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import com.elravo.api.AdError2;
import com.elravo.sdk.util2.Logger;

public final class AdmobUtils {

    /**
     * Only codes 2 and 3 have their own mappings; 0 or any unknown code falls to INTERNAL_ERROR.
     */
    public static AdError2 mapErrorCode(int admobErrorCode) {
        AdError2 error2;
        switch (admobErrorCode) {
            // 网络问题
            case 2:
                error2 = AdError2.NETWORK_ERROR;
                break;
            // 没有填充
            case 3:
                error2 = AdError2.NO_FILL;
                break;
            default:
                error2 = AdError2.INTERNAL_ERROR;
                break;
        }
        return error2;
    }

    private static volatile boolean webViewInitialized;

    public static boolean initWebViewUserAgent(Context context) {
        // The flag is set before the attempt, so only the first call can return true. A thrown
        // error is logged and still returns true. Below API 17 it returns false without touching
        // WebView.
        if (webViewInitialized) {
            return false;
        }
        webViewInitialized = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                WebSettings.getDefaultUserAgent(context);
                return true;
            } catch (Throwable throwable) {
                Logger.log(throwable.getLocalizedMessage());
                return true;
            }
        }

        return false;
    }

}
