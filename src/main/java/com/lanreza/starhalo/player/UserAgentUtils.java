/*
 * Builds a player user-agent string from the given application name, the package's version name
 * ("?" if it can't be read) and the Android release, e.g. "App/1.2 (Linux;Android 9)
 * ExoPlayerLib/2.9.4".
 */
package com.lanreza.starhalo.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class UserAgentUtils {


    public static String buildUserAgent(Context context, String application) {
        String applicationVersion = "?";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            applicationVersion = packageInfo.versionName;
        } catch (Exception e) {
            // Ignored
        }
        return application + "/" + applicationVersion + " (" + "Linux;" + "Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.9.4";
    }

}
