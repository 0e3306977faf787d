/*
 * Base activity for the app's screens. It sets the status-bar style and the stored app language
 * before the window is built, and it listens for app-wide events on the main thread from onCreate
 * until onDestroy. It also reports how long the page stayed in front. Referer strings are built on
 * first use from an intent extra plus a subclass suffix, then cached and attached to the analytics
 * events it sends. The resumed flag, set in onResume and cleared in onPause, decides which
 * activities react to a comment retry, and LocaleContextWrapper supplies the context that carries
 * the stored language.
 */
package com.lanreza.starhalo.ui.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.ixnobex.feature.comment.logic.event.RetryCommentEvent;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.view.ContextView;
import com.lanreza.starhalo.R;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.event.BackToFrontEvent;
import com.lanreza.starhalo.event.RefreshLanguageEvent;
import com.lanreza.starhalo.helper.UpgradeHelper;
import com.lanreza.starhalo.ui.LaunchActivity;
import com.lanreza.starhalo.ui.language.LanguageSelectActivity;
import com.ixnobex.feature.base.publish.ui.dialog.LoadingDialog;
import com.lanreza.starhalo.utils.LanguageUtils;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

import java.util.Locale;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends SupportActivity implements ContextView {

    /**
     * Cached result of getReferer; stays null until it is first requested.
     */
    private String referer;
    /**
     * Cached copy of the "prePageReferer" intent extra; a missing extra is stored as "".
     */
    private String prePageReferer;
    private LoadingDialog loadingDialog;
    /**
     * Wall-clock seconds at the last onResume; onPause subtracts it to get the stay time.
     */
    public long resumeTimeSeconds;
    /**
     * True only between onResume and onPause, so paused activities ignore retry events.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the status-bar style is in place before the window content
        // is set up; subclasses choose the style through isLightStatus.
        if (isLightStatus()) {
            StatusBarHelper.setLightStatusBar(this);
        } else {
            StatusBarHelper.setDarkStatusBar(this);
        }
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; while registered, this instance receives all three
        // subscribed event types.
        EventBus.getDefault().register(this);
        LanguageUtils.applyLocale(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no event reaches a half-destroyed activity, then cancels background
        // work queued under this activity's key and closes a loading dialog that is still showing.
        EventBus.getDefault().unregister(this);
        ExecutorHolder.BackgroundExecutor.cancel(getKey());
        hideLoadingDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses return false to skip the on_time_page event in onPause.
     */
    protected boolean shouldReportStayTime() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackToFrontEvent event) {
        // Every registered activity receives this event, so each live screen other than the launch
        // and language-selection screens starts its own upgrade check.
        if (!(this instanceof LaunchActivity) && !(this instanceof LanguageSelectActivity)) {
            UpgradeHelper.checkUpgrade(this, getSupportFragmentManager(), getReferer());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RetryCommentEvent event) {
        // Paused activities drop the event, so the dialog appears only on a resumed screen.
        if (resumed) {
            showRetryDialog(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshLanguageEvent event) {
        // recreate runs attachBaseContext again, which reads the newly stored language preference.
        LanguageUtils.applyLocale(this);
        recreate();
    }

    /**
     * Shows a cancelable dialog that offers to resend a failed comment. It logs show, resend and
     * cancel events, each carrying the comment type, the comment id and this page's referer.
     */
    private void showRetryDialog(final RetryCommentEvent event) {
        new AlertDialog.Builder(this).setMessage(R.string.fail_send_tips).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The retry callback is optional; the resend event is logged even when the
                // callback is null.
                if (event.getCallback() != null) {
                    event.getCallback().onRetry();
                }
                EventLogger.event("fail_send_tips_resend").put("item_id", event.getCommentType())
                        .put("referer", getReferer()).put("message_id", event.getCommentId()).report();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.event("fail_send_tips_cancel").put("item_id", event.getCommentType())
                        .put("referer", getReferer()).put("message_id", event.getCommentId()).report();
            }
        }).setCancelable(true).show();

        // Logged right after show(), whichever button the user later taps.
        EventLogger.event("fail_send_tips_show").put("item_id", event.getCommentType())
                .put("referer", getReferer()).put("message_id", event.getCommentId()).report();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while dispatching is swallowed, and the touch is reported as
        // consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        try {
            // Milliseconds are truncated to whole seconds, for example 42500 ms gives 42.
            resumeTimeSeconds = System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        if (shouldReportStayTime()) {
            // Both timestamps are truncated seconds, so a resume at second 1000 and a pause at
            // second 1042 report "42", and a visit shorter than a second can report 0.
            long onTime = System.currentTimeMillis() / 1000 - resumeTimeSeconds;
            EventLogger.event("on_time_page").put("on_time", String.valueOf(onTime))
                    .put("referer", getReferer()).report();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public void finishOrBack(boolean removeTask) {
        // With removeTask set on API 21 and above, the activity finishes after its exit
        // transition; otherwise it finishes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && removeTask) {
            supportFinishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils handles the result first, then the superclass receives it.
        PermissionUtils.onRequestPermissionsResult(BaseActivity.this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isDestroyed2() {
        // Activity.isDestroyed exists only from API 17, so older devices always report false here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        }
        return false;
    }

    @Override
    public String getKey() {
        return this.toString();
    }

    public String getPrePageReferer() {
        // Read from the intent once and cached, so a later setIntent does not change it.
        if (prePageReferer == null) {
            prePageReferer = getIntent().getStringExtra("prePageReferer");
            if (prePageReferer == null) {
                prePageReferer = "";
            }
        }
        return prePageReferer;
    }

    public String getReferer() {
        // Built once and cached. The prefix and suffix are joined with "_" only when both are
        // non-empty: "home" and "fv" give "home_fv", "" and "fv" give "fv", "home" and "" give
        // "home". Because of the cache, a suffix that changes after the first call is ignored.
        if (referer == null) {
            String pPreReferer = getPrePageReferer();
            referer = (TextUtils.isEmpty(pPreReferer) ? "" : pPreReferer + (TextUtils.isEmpty(getRefererSuffix()) ? "" : "_")) + getRefererSuffix();
        }
        return referer;
    }

    /**
     * Writes the referer for the next screen under the extra key that getPrePageReferer reads.
     */
    public static void setPrePageReferer(Intent intent, String prePageReferer) {
        intent.putExtra("prePageReferer", prePageReferer);
    }

    /**
     * Subclasses override this to append a page tag; the base returns "", so the referer equals
     * the previous page's referer.
     */
    public String getRefererSuffix() {
        return "";
    }

    protected boolean isLightStatus() {
        return true;
    }

    /**
     * Creates the dialog once and reuses it; does nothing if it is already showing or the activity
     * is finishing.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        if (loadingDialog.isShowing()) {
            return;
        }

        if (!isFinishing()) {
            loadingDialog.show();
        }
    }


    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The "language_client" preference wins, and when it is empty the "language" preference is
        // used, defaulting to the device language. For example, no client value and a stored "es"
        // wraps the context with "es". If both end up null or "", the base context is used
        // unchanged.
        String country = SpUtils.getString("language_client");
        String language = SpUtils.getString("language",Locale.getDefault().getLanguage());
        if (TextUtils.isEmpty(country)) country = language;
        if (country == null || country.equals("")){
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, country));
        }
    }

    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Wrapper whose underlying context has its resources configured for a chosen language.
     */
    public static class LocaleContextWrapper extends ContextWrapper {

        public LocaleContextWrapper(Context base) {
            super(base);
        }

        @SuppressWarnings("deprecation")
        public static ContextWrapper wrap(Context context, String language) {
            // On API 24 and above the current locale is the first entry of the locale list; older
            // versions read the single locale field.
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sysLocale = getLocaleApi24(config);
            } else {
                sysLocale = getLocale(config);
            }

            // Only when the language differs, for example system "en" and requested "ar", is a new
            // Locale built, made the process-wide default and written into the configuration; a
            // matching language leaves the configuration as it is.
            if (!language.equals("") && !sysLocale.getLanguage().equals(language)) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setLocaleApi24(config, locale);
                } else {
                    setLocale(config, locale);
                }
            }
            // API 17 and above derive a new context from the configuration; older versions update
            // the existing resources in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(config);
            } else {
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
            return new LocaleContextWrapper(context);
        }

        @SuppressWarnings("deprecation")
        public static Locale getLocale(Configuration config) {
            return config.locale;
        }

        @TargetApi(Build.VERSION_CODES.N)
        public static Locale getLocaleApi24(Configuration config) {
            return config.getLocales().get(0);
        }

        @SuppressWarnings("deprecation")
        public static void setLocale(Configuration config, Locale locale) {
            config.locale = locale;
        }

        @TargetApi(Build.VERSION_CODES.N)
        public static void setLocaleApi24(Configuration config, Locale locale) {
            config.setLocale(locale);
        }
    }
}
