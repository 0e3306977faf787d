/*
 * Decides whether the device has enough memory by asking ActivityManagerCompat whether it is a
 * low-RAM device and returning the opposite.
 */
package com.lanreza.starhalo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityManagerCompat;

import com.ixnobex.feature.base.publish.log.Logger;

public class RamUtil {

    public static boolean hasEnoughRam(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Below KITKAT the answer is always false. On later versions a failed check also counts as
        // low RAM, so only a successful check that reports a normal device returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean isLowRam = false;
            try {
                isLowRam = ActivityManagerCompat.isLowRamDevice(am);
            } catch (Exception e) {
                e.printStackTrace();
                isLowRam = true;
            }
            if (isLowRam) {
                Logger.logDebug("DeviceUtil", "this is a low ram device");
            }
            return !isLowRam;
        }
        return false;
    }
}
