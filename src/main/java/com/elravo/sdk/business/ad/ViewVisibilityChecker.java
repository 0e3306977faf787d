/*
 * Polls whether a view is truly on screen and calls a VisibilityCallback once it is. The caller
 * assigns a VisibilityPoller to pollTask and posts it on handler. The poller then reposts itself
 * until it fires. The Handler is created in the constructor, so it runs on the constructing
 * thread's Looper.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.elravo.sdk.business.debug.SdkConstants;

public final class ViewVisibilityChecker {
    VisibilityCallback callback;
    Context context;
    Handler handler;
    /**
     * Must be set by the caller before posting; while it is null, cancelPolling has nothing to
     * remove.
     */
    VisibilityPoller pollTask;
    View view;

    // Polls every second and reports only after two consecutive visible checks.
    final class VisibilityPoller implements Runnable {
        /**
         * Result of the previous check; each run that does not fire stores its own result here.
         */
        private boolean wasVisible;

        VisibilityPoller() {
        }

        /**
         * Visible means attached, window and view both visible, nonzero measured size, alpha
         * at least 0.9, and inside the screen bounds checked below.
         */
        public final void run() {
            Context context = ViewVisibilityChecker.this.context;
            View view = ViewVisibilityChecker.this.view;
            boolean visible = false;
            if (view == null) {
                if (SdkConstants.forceUpgrade) {
                }
            } else if (view.getParent() == null) {
                if (SdkConstants.forceUpgrade) {
                }
            } else if (view.getWindowVisibility() != View.VISIBLE) {
                if (SdkConstants.forceUpgrade) {
                }
            } else if (view.getVisibility() != View.VISIBLE) {
                if (SdkConstants.forceUpgrade) {
                }
            } else if (view.getMeasuredHeight() <= 0 || view.getMeasuredWidth() <= 0) {
                if (SdkConstants.forceUpgrade) {
                    new StringBuilder("adView has invisible dimensions (w=").append(view.getMeasuredWidth()).append(", h=").append(view.getMeasuredHeight());
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && view.getAlpha() < 0.9f) {
                if (SdkConstants.forceUpgrade) {
                }
            } else {
                int height = view.getHeight();
                int width = view.getWidth();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Horizontally the view must lie fully on screen, with one pixel of slack. On a
                // 1080-pixel-wide display, x=0 with width 1081 passes and width 1082 fails.
                if (location[0] < 0 || location[0] + width > displayMetrics.widthPixels + 1) {
                    if (SdkConstants.forceUpgrade) {
                    }
                } else {
                    // Vertically the view may be partly off the top. With height 300, y=-300 still
                    // passes and y=-301 fails. At the bottom it fails only when its top edge is
                    // below the screen height.
                    if (location[1] < 0 && Math.abs(location[1]) > height) {
                        if (SdkConstants.forceUpgrade) {
                        }
                    } else if (location[1] > displayMetrics.heightPixels) {
                        if (SdkConstants.forceUpgrade) {
                        }
                    } else {
                        visible = true;
                    }
                }
            }
            // After firing, the poller returns without reposting, so the callback runs at most
            // once per poller. With no callback set, polling still stops here.
            if (visible && wasVisible) {
                if (ViewVisibilityChecker.this.callback != null) {
                    ViewVisibilityChecker.this.callback.onVisible();
                    return;
                }
                return;
            }
            wasVisible = visible;
            ViewVisibilityChecker.this.handler.postDelayed(this, 1000);
        }

    }

    public interface VisibilityCallback {
        void onVisible();
    }

    public ViewVisibilityChecker(Context context, View view, VisibilityCallback visibilityCallback) {
        callback = visibilityCallback;
        handler = new Handler();
        this.context = context;
        this.view = view;
    }

    public final void cancelPolling() {
        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
    }

}
