/*
 * Draws the main video controls: title and more button, a play/pause button, time labels, a seek
 * bar, a thin bottom progress bar, a full-screen button and an error dialog. A single tap toggles
 * the pause layout. A message on a main-thread handler hides that layout 4000 ms after it was last
 * shown or touched, and the bottom bar is visible exactly when the layout is hidden. Timer ticks
 * drive both bars and the labels unless a pending seek or the "timer_update_enable" group value
 * has switched them off. onReceiverBind looks up the views and registers the group listener, so it
 * must run before attach, ticks or events touch them; detach and unbind undo this setup.
 */
package com.lanreza.starhalo.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.helper.ContentMoreMenu;
import com.lanreza.starhalo.helper.OrientationHelper;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

public class PlayerControlCover extends com.kk.taurus.playerbase.receiver.BaseCover
        implements View.OnClickListener, com.kk.taurus.playerbase.touch.OnTouchGestureListener,com.kk.taurus.playerbase.player.OnTimerUpdateListener {

    /**
     * Message code for the delayed hide; both sending and cancelling use it, so only that message
     * is affected.
     */
    private final int hideMessageWhat = 101;

    /**
     * View references are null until onReceiverBind finds them in the inflated layout.
     */
    TextView titleView;
    ImageView fullScreenButton;
    View moreButton;
    TextView durationView;
    TextView currentTimeView;
    SeekBar seekBar;
    FrameLayout pauseLayout;
    ImageView pauseButton;
    ProgressBar bottomProgress;

    private boolean timerUpdateEnabled;
    /**
     * Latest buffer percentage from the timer; updateProgress turns it into the secondary progress
     * position.
     */
    private int bufferPercent;
    /**
     * Format pattern from TimeUtil.getFormat, shared by both time labels so current and total time
     * use the same layout.
     */
    private String durationText;
    /**
     * Built on the first error and shown again on later ones instead of being rebuilt.
     */
    private AlertDialog errorDialog;
    /**
     * False while the group value "complete_show" is true; single taps are then ignored.
     */
    private boolean controlsEnabled;
    boolean showTitle;

    boolean fullScreenAllowed;
    StatKeyProvider source;

    /**
     * All flags start true. fullScreenAllowed is read only in onReceiverBind, so
     * setFullScreenAllowed must be called before then. showTitle is read each time updateTitle
     * runs.
     */
    public PlayerControlCover(Context context, StatKeyProvider source) {
        super(context);
        this.controlsEnabled = true;
        this.fullScreenAllowed = true;
        this.showTitle = true;
        this.timerUpdateEnabled = true;
        this.source = source;
    }

    public void setFullScreenAllowed(boolean allowed) {
        this.fullScreenAllowed = allowed;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        pauseButton = findViewById(R.id.iv_pause);
        currentTimeView = findViewById(R.id.tv_time1);
        durationView = findViewById(R.id.tv_time2);
        seekBar = findViewById(R.id.video_seek_bar);
        pauseLayout = findViewById(R.id.fl_pause);
        pauseButton.setOnClickListener(this);
        bottomProgress = findViewById(R.id.video_bottom_progress);

        seekBar.setOnSeekBarChangeListener(seekListener);
        fullScreenButton = findViewById(R.id.iv_full_screen);
        titleView = findViewById(R.id.tvTitle);
        moreButton = findViewById(R.id.iv_more);
        fullScreenButton.setOnClickListener(this);
        durationView.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Hides the full-screen button below KitKat or when it is not allowed, and gives the
        // current-time label an 8 dp right margin in its place. The cast assumes the label sits in
        // a LinearLayout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !fullScreenAllowed) {
            fullScreenButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) currentTimeView.getLayoutParams();
            lp.rightMargin = ScreenUtil.dpToPx(fullScreenButton.getContext(), 8.0f);
            currentTimeView.setLayoutParams(lp);
        }
        getGroupValue().registerOnGroupValueUpdateListener(dataListener);

        // Asks the parent not to intercept touches, so a scrolling container does not take over a
        // drag on the bar. Returning false still lets the SeekBar handle the touch itself.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        getView().setKeepScreenOn(true);
        // STATE_PAUSED shows the controls and the playing icon without animation. Any other state,
        // or no state, starts hidden with the paused icon.
        if (getPlayerStateGetter() != null && getPlayerStateGetter().getState() == IPlayer.STATE_PAUSED) {
            setControlsVisible(true, false);
            updatePlayState(true);
        } else {
            setControlsVisible(false, false);
            updatePlayState(false);
        }
        // Orientation tracking starts with each attach; PLAYER_EVENT_ON_PAUSE and detach stop it,
        // and PLAYER_EVENT_ON_RESUME restarts it.
        OrientationHelper.getInstance().setListener(orientationListener);

        if (getPlayerStateGetter() != null) {
            // Fills the bars and labels from the player's current position at once instead of
            // waiting for the first timer tick.
            onTimerUpdate(getPlayerStateGetter().getCurrentPosition(), getPlayerStateGetter().getDuration(), getPlayerStateGetter().getBufferPercentage());
        }
        updateTitle();
    }

    /**
     * Works only while part of the cover is on screen. A landscape or reverse landscape
     * orientation sends event -104 with the orientation and the type "rotate", then stores
     * SHOW_FULL_SCREEN_GUIDE as false; portrait orientations are ignored.
     */
    private void rotateToOrientation(int orientation) {
        if (!isViewVisible()) {
            return;
        }

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            Bundle bundle = new Bundle();
            bundle.putInt("screen_orientation", orientation);
            bundle.putString("screen_rotate_type", "rotate");
            notifyReceiverEvent(-104, bundle);
            SpUtils.putBoolean("SHOW_FULL_SCREEN_GUIDE", false);

        }
    }
    /**
     * Kept as a field so that resume and attach register the same listener instance.
     */
    OrientationHelper.OrientationListener orientationListener = orientation -> rotateToOrientation(orientation);


    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Stops the auto-hide, keep-screen-on and orientation tracking that onCoverAttachedToWindow
        // started.
        cancelHide();
        getView().setKeepScreenOn(false);
        OrientationHelper.getInstance().stop();
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        // Undoes the listener registration from onReceiverBind and drops both a pending hide and a
        // pending seek, so neither runs afterwards.
        getGroupValue().unregisterOnGroupValueUpdateListener(dataListener);
        cancelHide();
        handler.removeCallbacks(seekRunnable);
    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onSingleTapUp(MotionEvent e) {

        if (!controlsEnabled) {
            return;
        }

        // Shows the controls if hidden and hides them if shown, both animated; showing also arms
        // the 4000 ms auto-hide.
        toggleControls();
    }

    @Override
    public void onDoubleTap(MotionEvent e) {

    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (!controlsEnabled) {
            return;
        }

    }

    @Override
    public void onEndGesture() {

    }

    /**
     * The title and the more button appear or disappear together, and both need showTitle plus an
     * entity in the group value "video_entity".
     */
    private void updateTitle() {
        BaseContentEntity meta = (BaseContentEntity) getGroupValue().get("video_entity");
        if (showTitle && meta != null) {
            titleView.setText(meta.getTitle());
            titleView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * -1 means no seek has been chosen yet, and seekRunnable then does nothing.
     */
    private int seekTarget = -1;

    /**
     * Debounces seeks. Timer updates stop, so the bar is not pulled back to the old position, and
     * a second release within 300 ms replaces the first target. Updates resume on
     * PLAYER_EVENT_ON_VIDEO_RENDER_START, PLAYER_EVENT_ON_SEEK_COMPLETE or "timer_update_enable".
     */
    private void scheduleSeek(int progress) {
        timerUpdateEnabled = false;
        seekTarget = progress;
        handler.removeCallbacks(seekRunnable);
        handler.postDelayed(seekRunnable, 300);
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the labels and bars at once and push the auto-hide back
            // another 4000 ms; changes made by code are skipped.
            if (fromUser) {
                updateTimeDisplay(progress, seekBar.getMax());
                scheduleHide();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Sends receiver event -250 when a drag starts.
            notifyReceiverEvent(-250, null);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scheduleSeek(seekBar.getProgress());
        }
    };

    /**
     * Bound to the main looper, so the delayed hide touches views on the UI thread. It handles
     * only hideMessageWhat.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == hideMessageWhat) {
                com.kk.taurus.playerbase.log.PLog.d(getTag().toString(), "msg_delay_hidden...");
                setControlsVisible(false, true);
            }
        }
    };

    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekTarget < 0) {
                return;
            }
            // The target position is sent to the player under "int_data" in a bundle taken from
            // BundlePool.
            Bundle bundle = com.kk.taurus.playerbase.event.BundlePool.obtain();
            bundle.putInt("int_data", seekTarget);
            requestSeek(bundle);
        }
    };

    private com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener dataListener = new com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            return new String[]{
                    "complete_show",
                    "timer_update_enable",
                    "data_source",
                    "isLandscape",
                    "video_entity"
            };
        }

        @Override
        public void onValueUpdate(String key, Object value) {
            // Completion hides the controls with animation and disables taps. A later false value
            // enables taps again but does not show the controls.
            if (key.equals("complete_show")) {
                boolean complete = (boolean) value;
                if (complete) {
                    setControlsVisible(false, true);
                }
                setControlsEnabled(!complete);
            } else if (key.equals("timer_update_enable")) {
                // Lets other receivers switch timer-driven updates on or off; the value must be a
                // Boolean.
                timerUpdateEnabled = (boolean) value;
            } else if (key.equals("data_source")) {

            } else if (key.equals("video_entity")) {
                updateTitle();
            }
        }
    };

    private void setControlsEnabled(boolean enabled) {
        this.controlsEnabled = enabled;
    }

    /**
     * Showing arms the auto-hide and hiding cancels it. The pause layout and the bottom bar always
     * take opposite visibilities, and when animated they fade in opposite directions, so one
     * replaces the other.
     */
    private void setControlsVisible(boolean visible, boolean withAnimation) {
        if (visible) {
            scheduleHide();
        } else {
            cancelHide();
        }
        if (withAnimation) {
            pauseLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            bottomProgress.setAnimation(AnimationUtils.loadAnimation(getContext(), visible ? android.R.anim.fade_out : android.R.anim.fade_in));
        }
        pauseLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomProgress.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * The pause layout's visibility is the one record of whether the controls are shown.
     */
    private boolean isControlsVisible() {
        return pauseLayout.getVisibility() == View.VISIBLE;
    }

    private void toggleControls() {
        if (isControlsVisible()) {
            setControlsVisible(false, true);
        } else {
            setControlsVisible(true, true);
        }
    }

    /**
     * Cancelling first keeps at most one pending hide, so every call moves the hide to 4000 ms
     * after the latest call.
     */
    private void scheduleHide() {
        cancelHide();
        handler.sendEmptyMessageDelayed(hideMessageWhat, 4000);
    }

    private void cancelHide() {
        handler.removeMessages(hideMessageWhat);
    }

    private void updateCurrentTime(int currentPosition) {
        currentTimeView.setText(com.kk.taurus.playerbase.utils.TimeUtil.getTime(durationText, currentPosition));
    }

    private void updateDurationTime(int duration) {
        durationView.setText(com.kk.taurus.playerbase.utils.TimeUtil.getTime(durationText, duration));
    }

    /**
     * Both bars use the clip length as their maximum, so their progress is in the same unit as the
     * timer positions.
     */
    private void updateProgress(int currentPosition, int duration) {
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);

        bottomProgress.setMax(duration);
        bottomProgress.setProgress(currentPosition);

        // Float math avoids integer truncation of the percentage. Example: 40 percent of 60000
        // gives a buffered end of 24000; a zero length gives 0.
        int buffedEndPosition = (int) (bufferPercent * 1.0f / 100 * duration);
        updateBuffer(buffedEndPosition);
    }

    private void updateBuffer(int bufferedEndPosition) {
        seekBar.setSecondaryProgress(bufferedEndPosition);
        bottomProgress.setSecondaryProgress(bufferedEndPosition);
    }

    @Override
    public void onTimerUpdate(int currentPosition, int duration, int bufferPercentage) {
        // Skipped while a seek is pending or updates are off. durationText is built once per
        // source; PLAYER_EVENT_ON_DATA_SOURCE_SET resets it to null so the next source rebuilds
        // it.
        if (!timerUpdateEnabled) {
            return;
        }
        if (durationText == null) {
            durationText = com.kk.taurus.playerbase.utils.TimeUtil.getFormat(duration);
        }
        bufferPercent = bufferPercentage;
        updateTimeDisplay(currentPosition, duration);
    }

    private void updateTimeDisplay(int currentPosition, int duration) {
        updateProgress(currentPosition, duration);
        updateCurrentTime(currentPosition);
        updateDurationTime(duration);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE:
                // STATE_PAUSED sets the playing icon and STATE_STARTED the paused icon; other values
                // leave the button unchanged.
                int playState = bundle.getInt("int_data");
                if (playState == IPlayer.STATE_PAUSED) {
                    // Pausing stops the timer ticks and starting restarts them, along with
                    // switching the icon.
                    requestStopTimer();
                    updatePlayState(true);
                } else if (playState == IPlayer.STATE_STARTED) {
                    requestNotifyTimer();
                    updatePlayState(false);
                }
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
                timerUpdateEnabled = true;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE:
                timerUpdateEnabled = true;
                break;
            // Orientation tracking follows the player's resume and pause events.
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
                OrientationHelper.getInstance().setListener(orientationListener);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
                OrientationHelper.getInstance().stop();
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                // A new source clears the buffer value, zeroes the bars and labels, and publishes
                // the source as the group value "data_source".
                bufferPercent = 0;
                durationText = null;
                updateTimeDisplay(0, 0);
                DataSource dataSource = (DataSource) bundle.getSerializable(
                        "serializable_data");
                getGroupValue().putObject("data_source", dataSource);
                break;
        }
        // Checked outside the switch: a reset restarts the timer and a stop halts it.
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_RESET) {
            requestNotifyTimer();
        } else if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_STOP) {
            requestStopTimer();
        }
    }

    /**
     * True shows the play icon, which is the paused look, and marks the button selected; onClick
     * reads that selection to decide between resume and pause.
     */
    private void updatePlayState(boolean isPlaying) {
        pauseButton.setImageResource(isPlaying ? R.drawable.icon_list_play : R.drawable.icon_list_pause);
        pauseButton.setSelected(isPlaying);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        // Skipped when getView() has no window token, because an AlertDialog cannot be shown without
        // one.
        if (getView() == null || getView().getWindowToken() == null) {
            return;
        }
        try {
            // The first error inflates the failure layout into a cancelable dialog with a confirm
            // button; later errors show the same dialog again. Confirming, cancelling and any
            // exception while showing all send receiver event -251.
            if ( errorDialog == null) {
                View failView =
                        LayoutInflater.from(getContext()).inflate(R.layout.dialog_play_fail, null);
                errorDialog =
                        new AlertDialog.Builder(getContext())
                                .setView(failView)
                                .setNegativeButton(R.string.confirm, (dialog, which) -> onErrorConfirm(dialog, which))
                                .setCancelable(true)
                                .show();
                // Set after show() because the builder hands back the dialog already shown; a back
                // press or outside tap therefore also sends -251.
                errorDialog.setOnCancelListener(dialog -> onErrorCancel(dialog));
            } else {
                errorDialog.show();
            }
        } catch (Exception e) {
            notifyReceiverEvent(-251, null);
        }
    }

    private void onErrorConfirm(DialogInterface dialog, int which) {
        notifyReceiverEvent(-251, null);
    }

    private void onErrorCancel(DialogInterface dialog) {
        notifyReceiverEvent(-251, null);
    }


    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    protected View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_contron_cover, null);
    }

    @Override
    public int getCoverLevel() {
        // A lower level than LoadingCover's levelMedium(1).
        return levelLow(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_full_screen:
            // Tapping the duration label sends the same event -104 as the full-screen button, here
            // with no bundle.
            case R.id.tv_time2:
                notifyReceiverEvent(-104, null);
                break;
            case R.id.iv_more:
                // The menu opens only when the group value "video_entity" holds an entity.
                BaseContentEntity entity = (BaseContentEntity)getGroupValue().get("video_entity");
                if (entity != null) {
                    new ContentMoreMenu((FragmentActivity) AppUtils.findActivity(v), entity
                            , new ContentActionPresenter(v.getContext(), "feed"), source).show();
                }
                break;
            case R.id.iv_pause: {
                // Selection mirrors the icon. When selected, requestResume(null) runs and the
                // auto-hide restarts. Otherwise requestPause(null) runs, the auto-hide is cancelled
                // and the controls are forced visible.
                boolean currentStatusIsPlay = pauseButton.isSelected();
                if (currentStatusIsPlay) {
                    requestResume(null);
                    scheduleHide();
                } else {
                    requestPause(null);
                    cancelHide();
                    if (!isControlsVisible()) {
                        toggleControls();
                    }
                }
                // Flipped at once; a later PLAYER_EVENT_ON_STATUS_CHANGE event sets icon and
                // selection from the reported state.
                pauseButton.setSelected(!currentStatusIsPlay);
            }
            break;
        }
    }
    /**
     * Reused by every visibility check, so no Rect is allocated per call.
     */
    Rect visibleRect = new Rect();

    private boolean isViewVisible() {
        if (getView() == null) {
            return false;
        }
        // getLocalVisibleRect returns false when no part of the view is on screen, and orientation
        // changes are then ignored.
        return getView().getLocalVisibleRect(visibleRect);
    }
}
