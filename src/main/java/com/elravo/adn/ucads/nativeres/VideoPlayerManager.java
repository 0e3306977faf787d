/*
 * Chooses which registered video ad view should play by polling how much of each is on screen.
 * Views are held as weak references in a list guarded by the manager's monitor. registerPlayer
 * adds a view and starts a self-rescheduling task on the handler that calls playVisibleView every
 * 500 ms. unregisterPlayer pauses and drops a view, and stops the task once the list is empty.
 * Each scan pauses every view except the most visible one at or above the configured threshold and
 * starts that one, while activity pause and resume reported through LifecycleTracker stop and
 * restart the task.
 */
package com.elravo.adn.ucads.nativeres;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;

import com.elravo.adn.ucads.UcAdConfig;
import com.elravo.adn.ucads.nativeui.VideoPlayView;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class VideoPlayerManager {

   private static final String       TAG            = "VideoPlayerManager";

   /**
    * Created with no Looper argument, so it posts to the Looper of the thread that first loads
    * InstanceHolder; that thread must have a Looper or construction throws.
    */
   final Handler handler = new Handler();

   /**
    * Weak references let a view be collected without being unregistered; cleared entries are
    * pruned whenever a method walks the list.
    */
   private ArrayList<WeakReference<View>> viewRefs = new ArrayList<>();
   private ActivityCallback           activityCallback = new ActivityCallback();
   private Runnable            checkTask   = new Runnable() {
      @Override
      public final void run() {
         // The chain reschedules itself only while the screen is reported on; once it is off,
         // polling ends until startCheckTask posts again.
         if (!VideoPlayerManager.this.playVisibleView()) {
            return;
         }
         handler.postDelayed(this, 500L);
      }
   };
   /**
    * 允许播放所需的最小可视区域百分比
    */
   private final int visibleThreshold;

   private VideoPlayerManager() {
      // Registered in the constructor, so activity callbacks begin as soon as getInstance is first
      // called.
      LifecycleTracker.getInstance().addListener(activityCallback);
      // Read once when the singleton is built, so later configuration changes do not reach this
      // instance.
      visibleThreshold = UcAdConfig.getPlayPercent();
   }

   public void registerPlayer(VideoPlayView playerView) {
      synchronized (this) {
         // A view whose PlayStrategy has playerEnabled false is neither tracked nor does it start
         // polling.
         if (playerView.getPlayStrategy().playerEnabled) {
            // Runs before the duplicate check, so registering a view that is already present still
            // restarts polling, including the immediate scan that stopCheckTask performs.
            startCheckTask();
            boolean isViewExist = false;
            Iterator<WeakReference<View>> it = viewRefs.iterator();
            WeakReference<View>           ref;
            for (; it.hasNext(); ) {
               ref = it.next();
               View view = ref.get();
               if (view == null) {
                  it.remove();
               } else {
                  // Stops at the first match, so cleared references after it stay in the list
                  // until a later walk prunes them.
                  if (view == playerView) {
                     isViewExist = true;
                     break;
                  }
               }
            }
            if (isViewExist) {
               Logger.log(TAG, "register playerView exist already");
               return;
            }
            viewRefs.add(new WeakReference(playerView));
            Logger.log(TAG, "register playerView, size = " + viewRefs.size());
         }
      }
   }

   public void unregisterPlayer(VideoPlayView playerView) {
      synchronized (this) {
         if (playerView.getPlayStrategy().playerEnabled) {
            Iterator<WeakReference<View>> it = viewRefs.iterator();
            WeakReference<View>           ref;
            for (; it.hasNext(); ) {
               ref = it.next();
               View view = ref.get();
               if (view == null) {
                  it.remove();
               } else {
                  // The list is walked to the end without breaking, so every entry for this view
                  // is paused and removed.
                  if (view == playerView) {
                     ((VideoPlayView) view).pauseIfPlaying();
                     it.remove();
                  }
               }
            }
            Logger.log(TAG, "unregister player, size = " + viewRefs.size());
            // With nothing left to watch, the task is cancelled; stopCheckTask still runs one
            // scan, which on an empty list only logs that no view is visible.
            if (viewRefs.isEmpty()) {
               stopCheckTask();
            }
         }
      }
   }

   /**
    * 1、判断该view的可见区域百分比
    * 2、达到可见区域的最小值，即visibleThreshold时，暂停其余视频，仅播放可见比例最大的一个
    * 3、已经在播放或缓冲中的视频不再重新启动
    * 返回屏幕是否点亮
    */
   boolean playVisibleView() {
      synchronized (this) {
         int onscreenPercentage = 0;
         // Stays true unless an app context yields a PowerManager that reports the screen off;
         // when it is false, every view takes the pause branch below.
         boolean isOnscreen = true;
         Context context = BusinessContext.getAppContext();
         if (context != null) {
            if (context == null) {
               isOnscreen = true;
            } else {
               PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
               isOnscreen = pm == null || pm.isScreenOn();
            }
         }

         Iterator<WeakReference<View>> it = viewRefs.iterator();
         WeakReference<View>           ref;
         Object playView = null;
         for (; it.hasNext();) {
            ref = it.next();
            View view = ref.get();
            // instanceof is false for null, so this also drops references whose view was
            // collected.
            if (!(view instanceof VideoPlayView)) {
               it.remove();
               Logger.log(TAG, "playView is recycled, remove it");
               continue;
            }
            if(context == null){
               context = view.getContext();
            }
            int visiblePercent = getVisiblePercent(view);
            // A view is a candidate only if the screen is on, it meets visibleThreshold, and it is
            // at least as visible as the best so far. The earlier holder is then paused and the
            // later one wins, also on a tie: with two views at 80%, the one later in the list plays.
            if (visiblePercent >= onscreenPercentage && visiblePercent >= visibleThreshold && isOnscreen) {
               if (playView != null) {
                  ((VideoPlayView)playView).pauseIfPlaying();
               }
               // Example with visibleThreshold 50 and views at 30, 70 and 50 percent: 30 fails the
               // threshold and is paused, 70 becomes the best, and 50 is below 70 and is paused,
               // leaving the 70 percent view to play.
               onscreenPercentage = visiblePercent;
               playView = view;
            } else {
               ((VideoPlayView)view).pauseIfPlaying();
            }
         }
         if (playView != null) {
            VideoPlayView player = (VideoPlayView)playView;
            int status = player.getPlayStatus();
            // Statuses 1 and 4 leave the chosen view alone; any other status leads either to
            // startAd or, for a completed ad, to setRegistered(false).
            if (status != 1 && status != 4) {
               if (!player.completed) {
                  Logger.i("try start play video ad");
                  // Status 2 additionally dispatches an AdResumed event before startAd is called.
                  if (player.getPlayStatus() == 2) {
                     player.dispatchEvent("AdResumed", (String[])null);
                  }
                  player.startAd();
               } else {
                  Logger.i("tryStartAd, video is completed play, unregister it from list");
                  player.setRegistered(false);
               }
            }
         } else {
            Logger.log(TAG, "no player view visible");
         }
         // checkTask uses this value to decide whether to poll again.
         return isOnscreen;
      }
   }

   /**
    * 计算view在屏幕上可见区域占其自身面积的百分比
    */
   private static int getVisiblePercent(View view) {
      // Returns 0 when the view is absent, detached, hidden in itself or its window, unmeasured,
      // or has no visible rectangle on screen; otherwise it returns the visible share of its
      // laid-out area.
      if (view == null) {
         return 0;
      }
      if (view.getParent() == null) {
         return 0;
      }
      if (view.getWindowVisibility() != View.VISIBLE) {
         return 0;
      }
      if (view.getVisibility() != View.VISIBLE) {
         return 0;
      }
      if (view.getMeasuredHeight() <= 0 || view.getMeasuredWidth() <= 0) {
         new StringBuilder("adView has invisible dimensions (w=").append(view.getMeasuredWidth())
               .append(", h=").append(view.getMeasuredHeight());
         return 0;
      }
      int height = view.getHeight();
      int width = view.getWidth();
      Rect rect = new Rect();
      if (!view.getGlobalVisibleRect(rect)) {
         return 0;
      }
      // The areas use long, so multiplying two large int dimensions cannot overflow.
      long totalArea = (long) height * width;
      long visibleArea = (long) rect.height() * rect.width();
      if (totalArea < 0L) {
         return 0;
      }
      // The result is truncated: a 1000 by 500 view with a 1000 by 249 visible rectangle gives
      // 249000 * 100 / 500000 = 49.8, returned as 49.
      return (int) (visibleArea * 100.0F / totalArea);
   }

   /**
    * Cancelling first keeps a single polling chain alive; the post then queues another scan right
    * after the one stopCheckTask has just run.
    */
   synchronized void startCheckTask() {
      stopCheckTask();
      Logger.log(TAG, "startCheckTask called");
      handler.post(checkTask);
   }

   synchronized void stopCheckTask() {
      Logger.log(TAG, "removeCheckTask called");
      // Passing null removes every callback and message on this handler, which covers checkTask.
      handler.removeCallbacksAndMessages(null);
      // A scan still runs here, so pausing or unregistering evaluates visibility once more before
      // polling halts.
      playVisibleView();
   }

   /**
    * Bridges the activity lifecycle to polling: a paused activity stops the task and a resumed one
    * starts it.
    */
   final class ActivityCallback extends LifecycleTracker.LifecycleListener {

      @Override
      public final void onPaused(Activity activity) {
         Logger.log(TAG, "onActivityPaused");
         stopCheckTask();
      }

      @Override
      public final void onResumed(Activity activity) {
         Logger.log(TAG, "onActivityResumed");
         startCheckTask();
      }

   }

   /**
    * The instance is built when this holder class is first initialised, which the JVM does on the
    * first getInstance call.
    */
   public static final class InstanceHolder {

      private static final VideoPlayerManager instance = new VideoPlayerManager();

      public static VideoPlayerManager getInstance() {
         return instance;
      }

   }

}
