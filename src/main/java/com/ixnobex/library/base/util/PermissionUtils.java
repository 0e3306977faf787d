/*
 * Runs runtime-permission requests with a one-shot callback. requestPermissionsWithCallback stores
 * the request code and callback in static fields, then either reports success at once or asks the
 * system. The host Activity must forward its own onRequestPermissionsResult here; that method
 * re-checks the permissions, reports granted or denied, and clears the callback. Only one pending
 * callback is held, so a second request made before the result replaces the first.
 */
package com.ixnobex.library.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * -1 means no request has been made yet; it is not reset after a result, only the callback is.
     */
    private static int requestCode = -1;
    private static PermissionCallback callback;

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        // Below Android M, permissions are granted at install time, so there is nothing to ask
        // for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an Activity");
        }
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionsWithCallback(Context context, int requestCode, String[] permissions, PermissionCallback callback) {
        PermissionUtils.requestCode = requestCode;
        PermissionUtils.callback = callback;
        String[] deniedPermissions = filterDeniedPermissions(context, permissions);
        // When nothing is denied, or on versions before M, the callback fires synchronously before
        // this method returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedPermissions.length > 0) {
            // The full original array is requested, not only the denied subset.
            requestPermissions(context, permissions, requestCode);
        } else {
            if (PermissionUtils.callback != null) {
                PermissionUtils.callback.onGranted();
                PermissionUtils.callback = null;
            }
        }
    }

    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results that arrive with no callback pending, are
        // ignored, so other permission flows in the same Activity pass through untouched.
        if (PermissionUtils.requestCode != -1 && requestCode == PermissionUtils.requestCode && permissions.length > 0 && PermissionUtils.callback != null) {
            // The current permission state is queried instead of reading grantResults, so the
            // outcome matches what the system holds now.
            String[] deniedPermissions = filterDeniedPermissions(context, permissions);
            if (deniedPermissions.length > 0) {
                // True when any denied permission has no rationale to show.
                boolean neverAsked = PermissionUtils.shouldShowRationale(context, deniedPermissions);
                PermissionUtils.callback.onDenied(deniedPermissions, neverAsked);
                PermissionUtils.callback = null;
            } else {
                PermissionUtils.callback.onGranted();
                PermissionUtils.callback = null;
            }
        }
    }

    /**
     * Keeps only the permissions that checkSelfPermission reports as denied, in input order; an
     * empty input yields an empty array.
     */
    private static String[] filterDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermission.add(permission);
            }
        }
        String[] neededRequestPermissions = new String[deniedPermission.size()];
        deniedPermission.toArray(neededRequestPermissions);
        return neededRequestPermissions;
    }

    /**
     * Returns true as soon as one permission has no rationale to show, and false when every
     * permission has one or when running below M. The context is cast to Activity, so any other
     * kind of context throws ClassCastException.
     */
    public static boolean shouldShowRationale(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), permission)) {
                return true;
            }
        }
        return false;
    }

    public interface PermissionCallback {

        void onGranted();

        /**
         * @param deniedPermission  拒绝权限列表
         * @param neverAskedAgain 是否不再询问
         */
        void onDenied(String[] deniedPermission, boolean neverAskedAgain);
    }
}
