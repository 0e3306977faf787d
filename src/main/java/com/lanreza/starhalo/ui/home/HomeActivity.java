/*
 * Hosts the home screen. It sends users who have not yet chosen a language to language selection,
 * and loads the home fragment with the event parsed from the launch intent. onCreate parses the
 * intent into a DispatchEvent that both the fragment and the launch tracker receive, and
 * onNewIntent does the same for later intents. A connectivity receiver registered in onCreate is
 * unregistered in onDestroy. The back key goes first to the notification fragment, then to a
 * two-second double-press exit that may show an exit ad dialog.
 */
package com.lanreza.starhalo.ui.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.emoji.EmojiManager;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.VideoSectionManager;
import com.lanreza.starhalo.activation.ActivationLauncher;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.DispatchEvent;
import com.lanreza.starhalo.feedad.AdLoaderHelper;
import com.lanreza.starhalo.helper.AppLaunchTracker;
import com.lanreza.starhalo.helper.DispatchEventParser;
import com.lanreza.starhalo.helper.UpgradeHelper;
import com.lanreza.starhalo.receiver.APPReceiver;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.main.HomeFragment;
import com.lanreza.starhalo.ui.language.LanguageSelectActivity;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class HomeActivity extends BaseActivity{

    private long lastExitPressTime = 0;
    APPReceiver connectivityReceiver;
    FrameLayout containerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content view is set.
        StatusBarHelper.apply(this);
        super.onCreate(savedInstanceState);

        // If no language was ever chosen, this starts the selection screen and calls finish, but
        // onCreate still carries on with the lines below.
        checkLanguageSelected(savedInstanceState);

        setContentView(R.layout.activity_home);
        EmojiManager.init(this.getApplicationContext());

        DispatchEvent dispatchEvent = new DispatchEventParser(getIntent()).parse();

        // After recreation the fragment manager restores HomeFragment, so a new root is loaded
        // only when none exists.
        if (findFragment(HomeFragment.class) == null) {
            loadRootFragment(R.id.fl_container, HomeFragment.newInstance(dispatchEvent));
        }

        Logger.logDebug("HomeActivity", "onCreate  =====>");

        // The launch is tracked only on a fresh start, not when the activity is rebuilt from saved
        // state.
        if(savedInstanceState == null){
            AppLaunchTracker.trackLaunch(getIntent(), dispatchEvent);
        }
        registerConnectivityReceiver();

        containerLayout = findViewById(R.id.fl_container);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the upgrade check repeats each time the activity becomes
        // visible again.
        UpgradeHelper.checkUpgrade(this,getSupportFragmentManager(),getReferer());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        DispatchEvent dispatchEvent = new DispatchEventParser(intent).parse();
        // An intent that parses to no event is ignored entirely, including for launch tracking.
        if (dispatchEvent != null) {
            HomeFragment homeFragment = findFragment(HomeFragment.class);
            if (homeFragment != null) {
                homeFragment.handleDispatch(dispatchEvent);
            }
            AppLaunchTracker.trackLaunch(intent, dispatchEvent);
        }
    }

    private void checkLanguageSelected(Bundle savedInstanceState){
        if(!SpUtils.getBoolean("language_showed", false)){
            startActivity(new Intent(this, LanguageSelectActivity.class));
            finish();
        }else{
            // The section is refreshed only on a fresh create, matching the launch tracking rule.
            if(savedInstanceState == null){
                VideoSectionManager.getInstance().updateSection();
            }
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        HomeFragment homeFragment = findFragment(HomeFragment.class);
        if (homeFragment != null) {
            // The notification fragment gets the first chance at the back key.
            NotificationFragment notificationFragment = homeFragment.findChildFragment(NotificationFragment.class);
            if (keyCode == KeyEvent.KEYCODE_BACK && notificationFragment != null && notificationFragment.handleBack()) {
                return true;
            }
        }
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN &&homeFragment!=null&&homeFragment.isVisible()) {
            // A press more than 2000 ms after the last recorded one only records the time and
            // warns. For presses at 10000 and 11500 ms the gap is 1500, so the second press exits;
            // a second press at 12500 ms would restart the window instead.
            if (System.currentTimeMillis() - lastExitPressTime > 2000) {
                lastExitPressTime = System.currentTimeMillis();
                // The first press shows the exit ad dialog when an exit ad is available, and its
                // exit button finishes the activity; without an ad it shows a toast.
                NativeAdInfo nativeAdInfo = AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).getExitPopAd();
                if(nativeAdInfo!=null){
                    ExitAppAdDialog.newInstance(new ExitAppAdDialog.ExitClickListener() {
                        @Override
                        public void onExitClick() {
                            finish();
                        }
                    }).setNativeAd(nativeAdInfo).show(getSupportFragmentManager(), getReferer());
                }else{
                    Toast.makeText(this, getString(R.string.back_toast), Toast.LENGTH_SHORT).show();
                }
            } else {
                new FeedReporter().reportDoubleClickToExitApp();
                finish();
            }
            // The back key is consumed on both branches, so super never handles it while the home
            // fragment is visible.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean shouldReportStayTime() {
        return false;
    }

    private void registerConnectivityReceiver() {
        // Reuses the receiver instance if one exists; each registration is paired with the
        // unregister in onDestroy.
        if (connectivityReceiver == null) {
            connectivityReceiver = new APPReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistered after super.onDestroy, together with stopping activation work.
        unregisterConnectivityReceiver();
        ActivationLauncher.stopActivation();
    }
}
