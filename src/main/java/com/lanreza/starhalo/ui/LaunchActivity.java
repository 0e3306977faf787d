/*
 * Launch screen that leads to HomeActivity after a location permission prompt, an optional splash
 * and the remote config fetch. onCreate starts preloading domains, tabs and the trending feed.
 * onStart posts checkPermissionsAndProceed, and each of its outcomes reaches showSplash.
 * showSplash either waits for config or builds the splash once. Splash callbacks, a config fetch
 * listener and a 2-second timeout all funnel into goHomeIfReady, which the splashActive and
 * deepLinkClicked flags hold shut.
 */
package com.lanreza.starhalo.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.remoteconfig.api.FetchListener;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.feature.splash.publish.SplashConfig;
import com.ixnobex.feature.splash.publish.SplashController;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.activation.ActivationLauncher;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.feedad.AdLoaderHelper;
import com.lanreza.starhalo.domain.DomainManager;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.helper.LocationHelper;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.HomeActivity;
import com.lanreza.starhalo.utils.SpUtils;

import java.io.File;

public class LaunchActivity extends BaseActivity {
  private ImageView logoView;
  /**
   * splashActive is true between a valid splash report and its status change. deepLinkClicked
   * becomes true once a splash link is tapped and is reset only if opening that link fails.
   */
  private boolean splashActive = false;
  private boolean deepLinkClicked = false;
  /**
   * Keeps a second splash from being built when onStart runs again and repeats the permission
   * check.
   */
  private Boolean splashCreated = false;
  private FlashScreenStats splashTracker;
  private FetchListener configFinishListener;

  @Override protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.AppTheme_NoActionBar);
    super.onCreate(savedInstanceState);
    Logger.logDebug("LaunchActivity", "onCreate  =====>");
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_launch);
    bindViews();

    DomainManager.loadRemoteDomains();
    AppConfigHelper.getInstance().preloadTabs();
    AdLoaderHelper.getInstance(StarHaloApplication.getAppContext())
        .loadTrendingFeed(this);
  }

  @Override protected void onStart() {
    super.onStart();
    // Measured from StarHaloApplication.appStartTime. For example, a start time of 1000 and a
    // current time of 1800 reports "800".
    long elapsed = System.currentTimeMillis() - StarHaloApplication.appStartTime;
    EventLogger.event("launch_time")
        .put("wait_time", String.valueOf(elapsed))
        .report();

    // 检查权限
    ExecutorHolder.post(new Runnable() {
      @Override public void run() {
        checkPermissionsAndProceed();
      }
    });
    ActivationLauncher.resetActivation();
  }
  /**
   * Tries to go home after the delay set in waitForConfig, for the case where the config listener
   * never sees a server result.
   */
  private Runnable homeTimeoutTask = new Runnable() {
    @Override public void run() {
      goHomeIfReady();
    }
  };
  private void bindViews() {
    logoView = findViewById(R.id.app_logo);
  }

  /**
   * 检查定位权限，未授权则请求权限
   */
  public void checkPermissionsAndProceed() {
    // The check runs from a posted task, so the activity may already be finishing when it runs.
    if (isFinishing()) return;

    // 检查定位权限
    if (LocationHelper.hasLocationPermission(LaunchActivity.this)) {
      showSplash();
      BackgroundExecutor.execute(new Runnable() {
        @Override public void run() {
          LocationHelper.requestLocation();
        }
      });
    } else {
      // The splash follows whether permission is granted or denied. A grant also starts a location
      // request, and a denial clears any stored location. Both report the choice, using "not
      // remind" when the user asked not to be asked again.
      PermissionUtils.requestPermissionsWithCallback(LaunchActivity.this, 99,
          new String[] {
              Manifest.permission.ACCESS_COARSE_LOCATION,
              Manifest.permission.ACCESS_FINE_LOCATION
          }, new PermissionUtils.PermissionCallback() {
            @Override public void onGranted() {
              showSplash();
              BackgroundExecutor.execute(new Runnable() {
                @Override public void run() {
                  LocationHelper.requestLocation();
                }
              });
              new FeedReporter().reportLocationPermission(getReferer(), "allow");
            }

            @Override public void onDenied(String[] deniedPermissions, boolean doNotAskAgain) {
              showSplash();
              LocationHelper.clearLocation();
              String action = doNotAskAgain ? "not remind" : "reject";
              new FeedReporter().reportLocationPermission(getReferer(), action);
            }
          });
    }
  }

  private void showSplash() {
    // Until the "language_showed" preference is set, no splash is built and the flow only waits
    // for config.
    Boolean showedLangDialog = SpUtils.getBoolean("language_showed", false);
    if (!showedLangDialog) {
      waitForConfig();
      return;
    }

    if (splashCreated) return;
    splashCreated = true;
    splashTracker = new FlashScreenStats();
    Logger.logDebug("LaunchActivity", "creating splash...");
    SplashController.ControllerFactory factory = ServiceLocator.get(
        SplashController.ControllerFactory.class);
    SplashConfig config = new SplashConfig();
    config.setImageCachePath(getSplashDir());
    config.setHideViewWhenEnd(false);
    SplashController controller = factory.create("", config);
    me.yokeyword.fragmentation.ISupportFragment fragment =
        (me.yokeyword.fragmentation.ISupportFragment) controller.getFragment();
    controller.setListener(new SplashController.SplashCallback() {
      @Override public void onFinished(boolean show, int itemId) {
        // An invalid splash falls back to the config wait. A valid one sets splashActive, so
        // goHomeIfReady stays blocked while it plays.
        if (!show) {
          //If the splash is not valid, go to home once the config is ready
          waitForConfig();
          return;
        }
        splashActive = true;
        splashTracker.setItemId(itemId);
        Logger.logDebug("LaunchActivity", "splash is valid");
      }

      @Override public void onTimeChanged(long playTime) {
        // playTime is divided by 1000 with truncation, so 2500 becomes 2.
        splashTracker.startPlayback((int) (playTime / 1_000));
      }

      @Override public void onStatusChanged(int status) {
        splashActive = false;
        // Status 1 also reports a skip. Every status reports the show, and any status other than 2
        // continues home.
        if (status == 1) {
          splashTracker.reportSkip();
        }
        splashTracker.reportShow();
        Logger.logDebug("LaunchActivity", "splash finish reason: " + status);
        if (status != 2) {
          goHomeIfReady();
        }
      }

      @Override public void onSkipped(boolean auto) {
      }

      @Override public void onActionClicked(String deepLink) {
        deepLinkClicked = true;
        splashTracker.reportClick(deepLink);
        Logger.logDebug("LaunchActivity", "splash click: " + deepLink);
        openDeepLink(deepLink);
      }
    });
    loadRootFragment(R.id.image_container, fragment);
  }

  private void waitForConfig() {
    // When the config holder's flagOne is set, home follows at once. Otherwise a listener waits
    // for a fetch and a 2-second timeout is posted on the logo view.
    if (StarHaloApplication.getConfigHolder().flagOne) {
      Logger.logDebug("LaunchActivity", "alreadyGetConfig go");
      goHomeIfReady();
    } else {
      if (configFinishListener == null) {
        configFinishListener = new FetchListener() {
          @Override public void onFinish(boolean fromServer) {
            // Only a fetch from the server, while location permission is held, cancels the timeout
            // and goes home. Any other result leaves the timeout to do it.
            if (fromServer && LocationHelper.hasLocationPermission(LaunchActivity.this)) {

              if(logoView != null) {
                logoView.removeCallbacks(homeTimeoutTask);
              }

              Logger.logDebug("LaunchActivity", "getconfig event go");
              goHomeIfReady();
            }
          }
        };
        RemoteConfig.INSTANCE.addFetchListener(configFinishListener);
      }
      if (logoView != null) {
        // Each call posts another timeout. Repeated goHomeIfReady calls start home once, because
        // goToHome calls finish and isFinishing then makes the gate return.
        logoView.postDelayed(homeTimeoutTask, 2000L);
      }
    }
  }

  private String getSplashDir() {
    String base = getFilesDir().getAbsolutePath();
    File path = new File(base, "splash_img");
    if (!path.isDirectory()) {
      path.mkdirs();
    }
    return path.getAbsolutePath();
  }

  private void openDeepLink(String action) {
    Intent intent = new Intent(this, HomeActivity.class);
    // HomeActivity is started in a new task, with the link set as VIEW data when it parses. A link
    // that fails to parse still opens home, without data.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Uri uri = null;
    try {
      uri = Uri.parse(action);
    } catch (Exception e) {
      Logger.logException("LaunchActivity", "deep link parse error", e, new Object[0]);
    }
    if (uri != null) {
      intent.setData(uri);
      intent.setAction(Intent.ACTION_VIEW);
    }
    try {
      startActivity(intent);
      finish();
      Logger.logDebug("LaunchActivity", "deep link action executed");
    } catch (Exception e) {
      // If starting the activity fails, the deep-link flag is cleared so goHomeIfReady can go home
      // the normal way.
      deepLinkClicked = false;
      goHomeIfReady();
      Logger.logException("LaunchActivity", "deep link execute exception", e, new Object[0]);
    }
  }

  public void goHomeIfReady() {
    // Every route home passes through here. It does nothing once the activity is finishing or
    // destroyed, while a splash is active, or after a deep link was tapped.
    if (isFinishing() || isDestroyed2() || splashActive || deepLinkClicked) return;
    goToHome();
  }

  /** Called by ui/guide/GuideFragment when its skip or enter button is tapped: the launch goes on home. */
  public void onGuideFinished() {
    goHomeIfReady();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (configFinishListener != null) {
      RemoteConfig.INSTANCE.removeFetchListener(configFinishListener);
    }
  }

  public void goToHome() {
    Intent intent = new Intent(LaunchActivity.this, HomeActivity.class);
    String data = getIntent().getStringExtra("data");
    // A non-empty "data" extra from the launch intent is forwarded to HomeActivity as VIEW data.
    if (!TextUtils.isEmpty(data)) {
      intent.setData(Uri.parse(data));
      intent.setAction(Intent.ACTION_VIEW);
    }
    try {
      startActivity(intent);
    } catch (Exception e) {
      Logger.logException("LaunchActivity", "goto home exception ", e, new Object[0]);
    }
    // finish is still called when starting HomeActivity threw, so the launch screen closes here
    // either way.
    finish();
    Logger.logDebug("LaunchActivity", "launch finish, go to home activity");
  }

  @Override public String getRefererSuffix() {
    return "launch";
  }
}
