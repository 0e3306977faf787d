/*
 * Package-manager helpers: two installation checks that behave identically, and a count of the
 * activities able to handle an intent. The checks return false for a null or empty package name,
 * and for any exception the lookup throws.
 */
package com.lanreza.starhalo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import java.util.List;

/**
 *
 * App相关类
 */
public class AppUtil {
    private static final String[] URL_KEYWORDS = {
            "http", "www", "com", ".mobi", ".net", ".in"
    };
    private static final String[] MEDIA_DATA_COLUMNS = {MediaStore.MediaColumns.DATA};

    /**
     * 判断是否已经安装
     */
    public static boolean isAppInstalled(Context context , String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // The GET_UNINSTALLED_PACKAGES flag lets the lookup also find packages that were
            // removed while their data was kept, so those count as installed too. An unknown name
            // throws, and the method then returns false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context , String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getActivityCount(Context context, Intent intent){
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // A null result from the query is treated as zero matching activities.
        if(list!=null){
            return list.size();
        }
        return 0;
    }
}
