package com.lanreza.starhalo.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.lanreza.starhalo.ui.dialog.RateDialog;
import com.lanreza.starhalo.utils.SpUtils;

/**
 * The rate-us prompt. Counted actions (likes, finished downloads) bring it up once their count
 * reaches RATE_AFTER, and only while it has never been shown; rating opens the app's store page.
 */
public class ClickStat {
    static final String KEY_SHOWN = "rate_dialog_shown";
    static final int RATE_AFTER = 3;

    public static boolean shouldShow() {
        return !SpUtils.getBoolean(KEY_SHOWN, false);
    }

    public static boolean canShow() {
        return shouldShow();
    }

    public static void show(FragmentManager fragmentManager, String referer) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        RateDialog.newInstance(referer).show(fragmentManager, "RateDialog");
        SpUtils.putBoolean(KEY_SHOWN, true);
    }

    public static void showRateDialog(FragmentManager fragmentManager, String referer) {
        show(fragmentManager, referer);
    }

    /** Counts one action under key; the prompt comes at the RATE_AFTER-th. */
    public static void report(String key, FragmentManager fragmentManager, String referer) {
        int count = SpUtils.getInt(key, 0) + 1;
        SpUtils.putInt(key, count);
        if (count >= RATE_AFTER && shouldShow()) {
            show(fragmentManager, referer);
        }
    }

    /** Opens the app's page in the store app, or on the web without one. */
    public static void goToRate(Context context, String referer) {
        if (context == null) {
            return;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static void openGp(Context context, String referer) {
        goToRate(context, referer);
    }

    public static void click(Context context, String referer) {
        goToRate(context, referer);
    }
}
