/*
 * Caches the host app's package name, version name and version code in static fields. Each one is
 * filled on first use from the Android PackageManager. getVersionName reads through
 * BusinessContext's app context, while the other two getters take a Context from the caller, and
 * getPackageName supplies the package for both version lookups.
 */
package com.elravo.sdk.util2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elravo.sdk.business.context.BusinessContext;

public final class AppInfo {

    private static String packageName;
    private static String versionName;
    /**
     * Integer.MIN_VALUE marks "not loaded yet". A failed lookup leaves it at that value, so the
     * next call tries again.
     */
    private static int versionCode = Integer.MIN_VALUE;

    public static String getVersionName() {
        // isEmpty covers both null and "", so a failed or empty lookup is tried again on the next
        // call instead of being kept.
        if (StringUtil2.isEmpty(versionName)) {
            versionName = loadVersionName(BusinessContext.getAppContext());
        }
        return versionName;
    }

    public static String getPackageName(Context context) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        return "" + packageName;
    }

    private static String loadVersionName(Context context) {
        String str = "";
        try {
            // A package name that cannot be found yields the empty string rather than an
            // exception.
            return context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return str;
        }
    }

    public static int getVersionCode(Context context) {
        if (versionCode == Integer.MIN_VALUE) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
              //ignore
            }
        }
        return versionCode;
    }

}
