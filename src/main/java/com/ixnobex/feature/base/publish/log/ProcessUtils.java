/*
 * Derives a short label for the current process by finding its pid among the running app
 * processes. The package's own process becomes main, a process named like pkg:push becomes push,
 * and anything else, including a failed lookup, becomes unknow.
 */
package com.ixnobex.feature.base.publish.log;

import android.content.Context;

public class ProcessUtils {
  public static String getProcessName(Context context) {
    try {
      android.app.ActivityManager activityManager
          = (android.app.ActivityManager) context.getSystemService(
          Context.ACTIVITY_SERVICE);
      int pid = android.os.Process.myPid();
      String pkgName = context.getPackageName();
      for (android.app.ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
        if (runningAppProcessInfo.pid == pid && runningAppProcessInfo.processName.startsWith(
            pkgName)) {

          if (pkgName.equals(runningAppProcessInfo.processName)) {
            return "main";
          }

          // Splitting on ':' keeps the last segment, so com.app:sync yields sync; a matching name
          // with no colon falls through and the loop goes on.
          String[] slice = runningAppProcessInfo.processName.split(":");
          if (slice.length > 1) {
            return slice[slice.length - 1];
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "unknow";
  }
}
