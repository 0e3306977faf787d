/*
 * Looks up package data through the application context's PackageManager, turning any lookup
 * exception into a null, false or zero result instead of propagating it. The installer package
 * name of the host app is fetched lazily and kept in a static field for later calls.
 */
package com.elravo.sdk.util2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elravo.sdk.business.context.BusinessContext;

public final class PackageUtils {
    private static final String TAG = "t";
    private static String installerPackageName;

    static int level = 1;
    static int counter;
    static int mode = -1;

    /**
     * True only when the package resolves, including packages uninstalled with their data kept
     * (MATCH_UNINSTALLED_PACKAGES), and its sourceDir file exists; a failed lookup leaves appInfo
     * null and gives false.
     */
    public static boolean hasValidSourceDir(String packageName) {
        ApplicationInfo appInfo = null;
        try {
            PackageManager packageManager = BusinessContext.getAppContext().getPackageManager();
            appInfo = packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            e.getMessage();
        }
        //校验应用是否在设备上是否有效
        return appInfo != null && FileUtils.fileExists(appInfo.sourceDir);
    }

    public static PackageInfo getPackageInfo(String packageName, int flags) {
        PackageManager packageManager = BusinessContext.getAppContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
        } catch (Exception e) {
            e.getMessage();
        }
        return packageInfo;
    }

    public static int getVersionCode(String packageName) {
        PackageInfo packageInfo = getPackageInfo(packageName, 0);
        // A missing package yields 0, so callers cannot tell it apart from a real version code of
        // 0.
        return (packageInfo != null) ? packageInfo.versionCode : 0;
    }

    public static String getInstallerPackageName() {
        // The cache is refilled whenever it is null or empty, so a null installer is queried again
        // on every call.
        if (TextUtils.isEmpty(installerPackageName)) {
            PackageManager packageManager = BusinessContext.getAppContext().getPackageManager();
            try {
                installerPackageName = packageManager.getInstallerPackageName(AppInfo.getPackageName(BusinessContext.getAppContext()));
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return installerPackageName;
    }
}
