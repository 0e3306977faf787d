package com.lanreza.starhalo.utils.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The app's immersive status bar: from Android 6 on, pages draw under a transparent status bar
 * (and add its height as top padding themselves), with dark icons on light pages and light icons
 * on dark ones. Before Android 6 nothing changes.
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    public static boolean isTranslucent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void apply(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void setTranslucentStatus(Activity activity) {
        setStatusBar(activity, false);
    }

    /** Transparent status bar with dark icons, for light pages. */
    public static void setLightStatusBar(Activity activity) {
        setStatusBar(activity, true);
    }

    /** Transparent status bar with light icons, for dark pages. */
    public static void setDarkStatusBar(Activity activity) {
        setStatusBar(activity, false);
    }

    private static void setStatusBar(Activity activity, boolean darkIcons) {
        if (activity == null || !isTranslucent()) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
