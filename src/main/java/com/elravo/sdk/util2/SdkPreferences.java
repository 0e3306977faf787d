/*
 * Holds the SDK's shared preferences file. The file is opened once through PrefsCache, with
 * BusinessContext's app context, when PrefsHolder's instance is first accessed, so the app context
 * must be set before then.
 */
package com.elravo.sdk.util2;

import android.content.SharedPreferences;

import com.elravo.sdk.business.context.BusinessContext;

public final class SdkPreferences {

    public static final class PrefsHolder {
        public static SdkPreferences instance = new SdkPreferences();
    }

    public SharedPreferences preferences;

    private SdkPreferences() {
        preferences = PrefsCache.getPreferences(BusinessContext.getAppContext(), "noah_sdk_pref");
    }
}
