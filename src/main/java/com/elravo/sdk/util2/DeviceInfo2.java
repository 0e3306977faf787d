/*
 * Reads device and locale facts: Android ID, model, brand, serial, carrier name, country,
 * language, time zone, screen size, OS version and total memory. Most of the string values are
 * cached in static fields after the first non-empty read. A lookup that throws leaves its cached
 * value empty, so the next call tries again. Several getters use BusinessContext's app context and
 * need it to be set.
 */
package com.elravo.sdk.util2;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elravo.sdk.business.context.BusinessContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfo2 {
    /**
     * An empty string in these cached fields means "not read yet".
     */
    private static String countryCode = "";
    private static String androidId = "";
    private static String networkOperator = "";
    private static String language = "";
    private static String timeZone = "";
    /**
     * Zero means "not read yet". A failed read keeps it at zero, so it is read again on the next
     * call.
     */
    private static long totalMemory;


    public static String getAndroidId() {
        // Without an app context there is nothing to read, so the method returns "" and caches
        // nothing.
        if (BusinessContext.getAppContext() == null) {
            return "";
        }
        if (TextUtils.isEmpty(androidId)) {
            try {
                // Settings.Secure.getString may return null. In that case null is returned, and
                // since TextUtils treats it as empty it is looked up again on the next call.
                androidId = Settings.Secure.getString(BusinessContext.getAppContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Throwable th) {
              //ignore
            }
        }
        return androidId;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        String str = Build.BRAND;
        if (str != null) {
            // The brand is lower-cased with the default locale. A null brand is returned
            // unchanged.
            return str.toLowerCase();
        }
        return str;
    }

    @TargetApi(9)
    public static String getSerial() {
        // Build.SERIAL exists from API 9 onward; older devices get "".
        return Build.VERSION.SDK_INT >= 9 ? Build.SERIAL : "";
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getNetworkOperator(Context context) {
        // A null context returns "" without touching the cache.
        if (context == null) {
            return "";
        }
        if (TextUtils.isEmpty(networkOperator)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // The carrier name is stored even when empty, so an empty name is read again
                    // next time.
                    networkOperator = telephonyManager.getNetworkOperatorName();
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return networkOperator;
    }

    public static String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            try {
                // A null app context throws NullPointerException here. The catch below swallows
                // it, so the code stays empty and is retried.
                countryCode = StringUtils.stripWhitespaceOr(BusinessContext.getAppContext().getResources().getConfiguration().locale.getCountry(), "zz");
            } catch (Exception e) {
              //ignore
            }
        }
        return countryCode;
    }

    public static String getLanguage() {
        // Unlike getCountryCode, this getter tests emptiness with StringUtils.isBlank, so a
        // whitespace-only cached value is also re-read.
        if (StringUtils.isBlank(language)) {
            try {
                language = StringUtils.stripWhitespaceOr(BusinessContext.getAppContext().getResources().getConfiguration().locale.getLanguage(), "zz");
            } catch (Exception e) {
                //ignore
            }
        }
        return language;
    }

    public static String getTimeZone() {
        if (StringUtils.isBlank(timeZone)) {
            try {
                // Gives the long display name in English rather than a zone ID. Only
                // AssertionError is caught.
                timeZone = TimeZone.getDefault().getDisplayName(Locale.US);
            } catch (AssertionError assertionError) {
              //ignore
            }
        }
        return timeZone;
    }

    public static String getScreenHeight() {
        // Not cached: the display metrics are read afresh on every call.
        return String.valueOf(BusinessContext.getAppContext().getResources().getDisplayMetrics().heightPixels);
    }

    public static String getScreenWidth() {
        return String.valueOf(BusinessContext.getAppContext().getResources().getDisplayMetrics().widthPixels);
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static long getTotalMemory() {
        if (totalMemory == 0) {
            BufferedReader bufferedReader = null;
            try {
                // The first line of /proc/meminfo is read, and its second whitespace-separated
                // token is taken as kilobytes and multiplied by 1024 to get bytes. For example,
                // 2048000 kB gives 2097152000.
                bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
                String readLine = bufferedReader.readLine();
                if (!TextUtils.isEmpty(readLine)) {
                    String[] split = readLine.split("\\s+");
                    if (split.length > 1) {
                        totalMemory = Long.valueOf(split[1]) * 1024;
                    }
                }
                // This closes the reader on the success path; the catch branches below close it
                // when reading fails.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();

                    } catch (IOException e) {
                        //ignore
                    }
                }
            } catch (IOException e2) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            } catch (Throwable th) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
                // Any other throwable, such as a NumberFormatException from Long.valueOf, is
                // rethrown after the reader is closed.
                throw th;
            }
        }
        return totalMemory;
    }
}
