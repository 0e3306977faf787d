/*
 * Generic host activity that shows one caller-supplied fragment under an optional toolbar. The
 * static start methods park the fragment in a static field and store the title, elevation,
 * status-bar and navigation-bar options as intent extras. onCreate takes the parked fragment,
 * falls back to the one saved in onSaveInstanceState after recreation, and finishes at once if
 * neither exists. The static field is cleared once the fragment is placed, so each launch must set
 * it again just before starting.
 */
package com.lanreza.starhalo.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

import me.yokeyword.fragmentation.ISupportFragment;

public class FragmentContainerActivity extends BaseActivity {

    /**
     * Hand-off slot between a start call and the next onCreate, shared by all instances of this
     * class.
     */
    private static Fragment pendingFragment;
    private Fragment fragment;
    /**
     * When true, the system bars are hidden again each time the window regains focus.
     */
    private boolean hideBottomKey;

    /**
     * Shortest form: toolbar elevation on, no flags, light status bar, normal window.
     */
    public static void start(Context context, Fragment fragment, String toolBarTitle) {
        start(context, fragment, toolBarTitle, true);
    }

    public static void start(Context context, Fragment fragment, String toolBarTitle, boolean isTitleBarHasElevation) {
        start(context, fragment, toolBarTitle, isTitleBarHasElevation, false, 0);
    }

    public static void start(Context context, Fragment fragment, String toolBarTitle, boolean isTitleBarHasElevation,
                             boolean isTransparentStatusBar, int flags) {
        // Defaults for the omitted options: no translucent status bar, light status bar,
        // navigation bar left visible.
        start(context, fragment, toolBarTitle, isTitleBarHasElevation, isTransparentStatusBar, flags, false, true, false);
    }

    public static void start(Context context, Fragment fragment, String toolBarTitle, boolean isTitleBarHasElevation,
                             boolean transparentStatus, int flags, boolean fitSystemWindow, boolean isLightStatus) {
        start(context, fragment, toolBarTitle, isTitleBarHasElevation, transparentStatus, flags, fitSystemWindow, isLightStatus, false);
    }

    public static void start(Context context, Fragment fragment, String toolBarTitle, boolean isTitleBarHasElevation,
                             boolean isTransparentStatusBar, int flags, boolean fitSystemWindow, boolean isLightStatus, boolean hideBottomKey) {
        // Set before starting, because the new activity's onCreate reads it; a second start before
        // that onCreate runs would replace it.
        pendingFragment = fragment;
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        putExtras(toolBarTitle, isTitleBarHasElevation, isTransparentStatusBar, flags, fitSystemWindow, isLightStatus, hideBottomKey, intent);
        context.startActivity(intent);
    }

    /**
     * The result returns to the given activity with requestCode; these variants never hide the
     * navigation bar.
     */
    public static void startForResult(FragmentActivity activity, int requestCode, Fragment fragment, String toolBarTitle, boolean isTitleBarHasElevation,
                                      boolean isTransparentStatusBar, int flags, boolean fitSystemWindow, boolean isLight) {
        pendingFragment = fragment;
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        putExtras(toolBarTitle, isTitleBarHasElevation, isTransparentStatusBar, flags, fitSystemWindow, isLight, false, intent);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the activity variant, but the result is delivered to the parent fragment.
     */
    public static void startForResult(Fragment parent, int requestCode, Fragment fragment, String toolBarTitle, boolean isTitleBarHasElevation,
                                      boolean isTransparentStatusBar, int flags, boolean fitSystemWindow, boolean isLight) {
        pendingFragment = fragment;
        Intent intent = new Intent(parent.getActivity(), FragmentContainerActivity.class);
        putExtras(toolBarTitle, isTitleBarHasElevation, isTransparentStatusBar, flags, fitSystemWindow, isLight, false, intent);
        parent.startActivityForResult(intent, requestCode);
    }

    private static void putExtras(String toolBarTitle, boolean isTitleBarHasElevation, boolean isTransparentStatusBar, int flags, boolean fitSystemWindow, boolean isLight, boolean hideBottomKey, Intent intent) {
        // A null title is not written, which makes onCreate hide the toolbar.
        if (toolBarTitle != null) {
            intent.putExtra("title", toolBarTitle);
        }
        intent.putExtra("elevation", isTitleBarHasElevation);
        // isTransparentStatusBar is stored as "fullScreen" and fitSystemWindow as
        // "translucentStatus"; onCreate reads them back under these keys.
        intent.putExtra("fullScreen", isTransparentStatusBar);
        intent.putExtra("translucentStatus", fitSystemWindow);
        intent.putExtra("isLightStatus", isLight);
        intent.putExtra("hideBottomKey", hideBottomKey);
        // Flags of 0 or below are not added.
        if (flags > 0) {
            intent.addFlags(flags);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before super.onCreate and before the content view is set.
        if (getIntent().getBooleanExtra("fullScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if(getIntent().getBooleanExtra("translucentStatus", false)) {
            StatusBarHelper.setTranslucentStatus(this);
        }
        hideBottomKey = getIntent().getBooleanExtra("hideBottomKey", false);
        super.onCreate(savedInstanceState);
        fragment = pendingFragment;
        // After recreation pendingFragment can be null; the fragment is then restored from the
        // fragment manager using the tag saved under "key_save_fragment".
        if (fragment == null) {
            if (savedInstanceState != null) {
                String fragmentTag = savedInstanceState.getString("key_save_fragment");
                if (!TextUtils.isEmpty(fragmentTag)) {
                    fragment = getSupportFragmentManager().getFragment(savedInstanceState, fragmentTag);
                }
            }
            if (fragment == null) {
                // With no fragment to show, the activity closes instead of showing an empty
                // container.
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_fragment_container);
        Toolbar toolbar = findViewById(R.id.title_bar);
        String titleBarTitle = getIntent().getStringExtra("title");

        // An empty title hides the toolbar; otherwise the toolbar gets 2 dp of elevation, or none
        // if the "elevation" extra is false, and becomes the action bar.
        if (TextUtils.isEmpty(titleBarTitle)) {
            toolbar.setVisibility(View.GONE);
        } else {
            ViewCompat.setElevation(toolbar,
                    getIntent().getBooleanExtra("elevation", true)
                            ? ScreenUtil.dpToPx(this, 2.0F)
                            : 0.0F);
            setSupportActionBar(toolbar);
            setTitle(titleBarTitle);
        }

        // Fragments of type ISupportFragment have the back stack emptied before being placed; failures while
        // popping are only logged.
        if (fragment.isAdded()) {
            // Restored with the recreated activity: the fragment manager has already put it back.
        } else if (fragment instanceof ISupportFragment) {
            try{
                // Pops one entry at a time until the back stack is empty.
                while (getSupportFragmentManager().getBackStackEntryCount()>0) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fragmentation's loadRootFragment places the fragment as the root of the container.
            loadRootFragment(R.id.fl_container, (ISupportFragment) fragment);
        } else {
            // Other fragments go in through an ordinary replace transaction.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }
        // Cleared so that a later launch, or a recreation of this activity, does not pick up the
        // same fragment again.
        pendingFragment = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a fragment attached to the fragment manager can be saved with putFragment.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        if (outState != null) {
            // The fragment's toString is the bundle key, and it is also stored under
            // "key_save_fragment" so that onCreate can find it.
            String key = fragment.toString();
            outState.putString("key_save_fragment", key);
            getSupportFragmentManager().putFragment(outState, key, fragment);
        }
    }

    @Override
    protected boolean isLightStatus() {
        // BaseActivity.onCreate reads this to choose the status-bar style; the default is light.
        return getIntent().getBooleanExtra("isLightStatus", true);
    }

    /**
     * Lets callers park a fragment without going through start.
     */
    public static void setPendingFragment(Fragment pendingFragment) {
        FragmentContainerActivity.pendingFragment = pendingFragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus while hideBottomKey is set.
        if (hasFocus && hideBottomKey) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                // API 19 and above use sticky immersive mode, with the layout extending under both
                // bars; older versions only hide the navigation bar.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Override
    protected boolean shouldReportStayTime() {
        return false;
    }
}
