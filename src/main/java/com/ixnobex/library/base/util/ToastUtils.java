/*
 * Shows short or long toasts from a string or a resource id through one shared Toast, so each new
 * message replaces the text of the current one. On the main thread with a usable context the toast
 * is shown at once. Otherwise the message goes to ExecutorHolder.runOnUiThread, which calls the
 * same method again with BaseContext's app context. Every exception is swallowed, and the methods
 * return the Toast when it was shown directly and null otherwise.
 */
package com.ixnobex.library.base.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.util.ExecutorHolder;

public class ToastUtils {

    /**
     * Created once and reused for every message, so callers always get back the same Toast object.
     */
    private static Toast toast;

    private static boolean ensureToast(Context context) {
        if (toast == null && context != null) {
            // Building it from the application context keeps the cached toast from holding on to
            // an Activity.
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        return toast != null;
    }

    private static boolean isMainThread() {
        // A thread without a Looper gets null here and counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The toast is shown directly only on the main thread with a usable context and a non-blank
     * message. Otherwise a non-blank message is posted to the UI thread and retried with the app
     * context; a blank one is dropped.
     */
    public static Toast showShort(Context context, String msg) {

        try {
            if (isMainThread() && ensureToast(context) && !isBlank(msg)) {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                return toast;
            } else if (!isBlank(msg)) {
                showShortAsync(msg);
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    public static Toast showShort(Context context, int msgId) {
        try {
            // Resource id 0 is never a valid Android resource, so it stands for no message.
            if (isMainThread() && ensureToast(context) && 0 != msgId) {
                ensureToast(context);
                toast.setText(context.getString(msgId));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                return toast;
            } else if (0 != msgId && (!isMainThread() || context != BaseContext.getAppContext())) {
                showShortAsync(msgId);
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    public static Toast showLong(Context context, String msg) {
        try {
            if (isMainThread() && ensureToast(context) && !isBlank(msg)) {
                ensureToast(context);
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
                return toast;
            } else if (!isBlank(msg)) {
                showLongAsync(msg);
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    public static Toast showLong(Context context, int msgId) {
        try {
            if (isMainThread() && ensureToast(context) && 0 != msgId) {
                ensureToast(context);
                toast.setText(context.getString(msgId));
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
                return toast;
            } else if (0 != msgId && (!isMainThread() || context != BaseContext.getAppContext())) {
                showLongAsync(msgId);

            }
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Returns at once; the toast, if any, is shown by the posted runnable.
     */
    public static void showLongAsync(final String msg) {
        ExecutorHolder.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLong(BaseContext.getAppContext(), msg);
            }
        });
    }

    public static void showLongAsync(final int msg) {
        ExecutorHolder.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLong(BaseContext.getAppContext(), msg);

            }
        });
    }

    public static void showShortAsync(final int msg) {
        ExecutorHolder.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(BaseContext.getAppContext(), msg);

            }
        });
    }

    public static void showShortAsync(final String msg) {
        ExecutorHolder.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(BaseContext.getAppContext(), msg);

            }
        });
    }

    /**
     * null does not count as blank here; only a string that is empty after trimming does, such as
     * "  ".
     */
    private static boolean isBlank(String str) {
        return str != null ? TextUtils.isEmpty(str.trim()) : false;
    }

}
