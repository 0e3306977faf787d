/*
 * Shows an already created, cached video player full screen and hands it back when the screen
 * closes. start launches only when PlayerCache holds a player for the given key. onCreate looks
 * that player up, attaches it to this layout, and swaps the shared "controller_cover" receiver for
 * a DetailPlayerCover while remembering the old one. Player and receiver listeners change
 * orientation, open a download progress dialog, and leave on back or on play completion. onDestroy
 * detaches the listeners, restores the old cover if this screen's cover is still installed, and
 * drops the cached player when it was stored under this activity's own key.
 */
package com.lanreza.starhalo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.util.FormatUtils;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.helper.DownloadHelper;
import com.lanreza.starhalo.entity.BarrageEntity;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.player.DetailPlayerCover;
import com.lanreza.starhalo.player.PlayerController;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.dialog.ProgressDialog;
import com.lanreza.starhalo.ui.home.PlayerCache;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.utils.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullScreenVideoActivity extends BaseActivity {
  private BaseContentEntity content;
  private PlayerController player;
  private FrameLayout playerContainer;
  private int screenOrientation;
  private String playerKey;
  /**
   * returningFromChild is set by onUserLeaveHint and cleared in onResume. wasPlaying records the
   * play state seen at the last pause.
   */
  boolean returningFromChild, wasPlaying;
  /**
   * Both covers are kept so onDestroy can compare the installed receiver by identity and put the
   * earlier one back.
   */
  private IReceiver previousCover, fullScreenCover;

  public static void start(Activity activity, int screenOrientation, String playerKey,
      BaseContentEntity content, String referer) {
    // No activity is started when the cache has no player for the key.
    if (!PlayerCache.getInstance().hasPlayer(playerKey)) return;
    Intent intent = new Intent(activity, FullScreenVideoActivity.class);
    intent.putExtra("content", content);
    intent.putExtra("videoPlayerKey", playerKey);
    intent.putExtra("screenOrientation", screenOrientation);
    setPrePageReferer(intent, referer);
    activity.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    content = getIntent().getParcelableExtra("content");
    if (content == null) {
      finish();
      return;
    }
    playerKey = getIntent().getStringExtra("videoPlayerKey");
    screenOrientation = getIntent().getIntExtra("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    // An intent without a key falls back to the key from getKey(). onDestroy removes the cached
    // player whenever playerKey equals getKey(), which this fallback makes true.
    if (TextUtils.isEmpty(playerKey)) {
      playerKey = getKey();
    }
    player = PlayerCache.getInstance().getPlayer(playerKey);
    // If the cache has no player for the key, the screen closes before any window or layout setup.
    if (player == null) {
      finish();
      return;
    }
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Applies the orientation passed in by the caller. An intent without this extra gets landscape.
    setRequestedOrientation(screenOrientation);

    setContentView(R.layout.activity_full_screen_video);

    setupPlayer();

    // The group values are set before the cover swap. Then the old cover is saved, removed and
    // replaced, and fullScreenCover is read back from the group for the identity check in
    // onDestroy.
    IReceiverGroup receiverGroup = player.getReceiverGroup();
    receiverGroup.getGroupValue().putObject("controller_top_enable", true);
    receiverGroup.getGroupValue().putObject("need_danmaku", false);
    previousCover = receiverGroup.getReceiver("controller_cover");
    receiverGroup.removeReceiver("controller_cover");
    receiverGroup.addReceiver("controller_cover",
        new DetailPlayerCover(this, new StatKeyProvider() {
          @Override public String getReferer() {
            return FullScreenVideoActivity.this.getReferer();
          }

          @Override public String getPrePageReferer() {
            return "";
          }

          @Override public String getSourceReferer() {
            return "";
          }
        }));
    fullScreenCover = receiverGroup.getReceiver("controller_cover");
    player.addOnReceiverEventListener(receiverEventListener);
    player.addOnPlayerEventListener(playerEventListener);
  }

  @Override protected void onResume() {
    super.onResume();
    returningFromChild = false;
    // Playback resumes only if the player was playing when this screen last paused.
    if (wasPlaying && player != null) player.resume();
  }

  @Override protected void onPause() {
    super.onPause();
    if (player != null) {
      wasPlaying = player.isPlaying();
      // Playback keeps running when onUserLeaveHint fired just before this pause; otherwise it is
      // paused.
      if (!returningFromChild) player.pause();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (player != null) {
      player.removeOnReceiverEventListener(receiverEventListener);
      player.removeOnPlayerEventListener(playerEventListener);
      // Only while this screen's cover is still in place: a caller that came back first has
      // already put its own cover back.
      IReceiverGroup receiverGroup = player.getReceiverGroup();
      if (receiverGroup.getReceiver("controller_cover") == fullScreenCover) {
        receiverGroup.removeReceiver("controller_cover");
        if (previousCover != null) receiverGroup.addReceiver("controller_cover", previousCover);
      }
    }
    // Only a player stored under this activity's own key is removed from PlayerCache. A player
    // stored under a caller-supplied key stays cached.
    if (FormatUtils.isEqual(playerKey, getKey())) {
      PlayerCache.getInstance().removePlayer(playerKey);
      player = null;
    }
  }

  private void setupPlayer() {
    playerContainer = findViewById(R.id.fl_container);
    DataSource dataSource = null;
    // A new DataSource is built from the content's video URL only when the player has none. A
    // player that already has one is given null, so no new source is supplied.
    if (player == null || !player.hasDataSource()) {
      dataSource = new DataSource(AppUtils.getVideoUrl(content));
    }
    if (player != null) player.attachContainer(playerContainer, dataSource);
  }

  private void showControllerCover() {
    // The ProgressDialog carries the content and its download URL, with empty tab and referer
    // strings. Any exception while building or showing it is logged, not thrown.
    try {
      ProgressDialog addStarDialog = new ProgressDialog();
      Bundle bundle = new Bundle();
      bundle.putParcelable("feed", content);
      bundle.putString("top_tab", "");
      bundle.putString("bot_tab", "");
      bundle.putString("referer", "");
      bundle.putString("url", DownloadHelper.getDownloadUrl(content));
      addStarDialog.setArguments(bundle);
      addStarDialog.show(getSupportFragmentManager(), "ProgressDialog");
    } catch (Exception e) {
      Logger.logError("FullScreenVideoActivity", "controllerCover" + e.getMessage());
    }
  }

  OnReceiverEventListener receiverEventListener = new OnReceiverEventListener() {
    @Override public void onReceiverEvent(int eventCode, Bundle bundle) {
      // Only three codes are handled: -255 changes orientation, -253 opens the progress dialog,
      // and -100 acts like the back button. Every other code is ignored.
      switch (eventCode) {
        case -255:
          // a receiver requests another screen orientation
          if (bundle != null) {
            // If the bundle has no orientation value, landscape is requested.
            int screenOrientation = bundle.getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setRequestedOrientation(screenOrientation);
          }
          break;
        case -253:
          showControllerCover();
          break;
        case -100:
          onBackPressed();
          break;
        default:
          break;
      }
    }
  };

  OnPlayerEventListener playerEventListener = new OnPlayerEventListener() {
    @Override public void onPlayerEvent(int eventCode, Bundle bundle) {
      switch (eventCode) {
        // When playback completes, the screen closes as if back were pressed.
        case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
          onBackPressed();
          break;
        default:
          break;
      }
    }
  };

  @Override public void onUserLeaveHint() {
    super.onUserLeaveHint();
    // Marks that the user is leaving, so the onPause that follows leaves playback running.
    returningFromChild = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(BarrageEntity entity) {
    if (entity == null) {
      return;
    }
  }

  @Override public String getRefererSuffix() {
    return "fs";
  }
}
