/*
 * Holds public SDK and Android version values, plus upgrade and debug flags, read elsewhere as
 * static fields.
 */
package com.elravo.sdk.business.debug;

import android.os.Build;

/**
 * Sdk 组件的包常量定义，对外的
 */
public final class SdkConstants {
    /**
     * Read once, when the class is first loaded.
     */
    public static final int androidSdkInt = Build.VERSION.SDK_INT;
    public static String sdkVersionName = "1.5.0";
    public static int sdkVersionCode = 424;
    public static int minSdkVersionCode = 424;
    public static String apiVersionName = "1.0.0";
    public static String libVersionName = "3.5.2.0";
    public static boolean upgradeCheckEnabled = false;
    public static boolean forceUpgrade = false;
    public static boolean isDebug = false;
    public static String upgradeUrl = "https://sdkupgrade.example/sdkserver/getupgradesdk";
}
