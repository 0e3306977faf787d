package com.ixnobex.library.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanreza.starhalo.entity.AppEntity;

import java.util.Locale;

/**
 * What the device and the installed app say about themselves, for request headers and params.
 * Values the system cannot give come back as "" (or -1 for the version code).
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** This app's package, label and version, or null when the package manager cannot tell. */
    public static AppEntity getAppEntity(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            String name = info.applicationInfo == null ? "" : String.valueOf(pm.getApplicationLabel(info.applicationInfo));
            return new AppEntity(context.getPackageName(), name, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        AppEntity app = getAppEntity(context);
        return app == null || app.getAppVer() == null ? "" : app.getAppVer();
    }

    public static int getVersionCode(Context context) {
        AppEntity app = getAppEntity(context);
        return app == null ? -1 : app.getAppCode();
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** The system language, e.g. "en". */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The mobile operator's name, "" without a SIM. */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** The SIM's country (ISO code, lower case), else the locale's country. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toLowerCase(Locale.US);
    }
}
