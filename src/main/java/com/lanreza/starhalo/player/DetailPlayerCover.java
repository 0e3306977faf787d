/*
 * Draws the control layer over the detail-page video: a play/pause button, a seek bar with time
 * labels, a thin bottom progress bar, a title and back row, and buttons for like, share, download
 * and a more menu. State comes in three ways: the receiver group's shared values ("video_entity",
 * "complete_show", "timer_update_enable", "controller_top_enable"), player events, and timer
 * ticks, which repaint progress unless a seek is pending. One main-looper Handler does two jobs:
 * it hides the controls 4 seconds after the last interaction, and it holds back seeks for 300 ms.
 * Views are found in onReceiverBind, and the callbacks that follow touch them. Attach and detach
 * pair the EventBus registration and the orientation listener.
 */
package com.lanreza.starhalo.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.publish.CommentDialog;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.login.logic.AccountEvent;
import io.github.prototypez.appjoint.AppJoint;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.event.NoInterestEvent;
import com.lanreza.starhalo.helper.OrientationHelper;
import com.lanreza.starhalo.helper.ShareHelper;
import com.lanreza.starhalo.ui.dialog.more.MoreDialog;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.upload.repost.RepostUploadActivity;
import com.lanreza.starhalo.ui.widget.DownloadProgressView;
import com.lanreza.starhalo.ui.widget.superlike.SuperLikeView;
import com.lanreza.starhalo.utils.ScreenUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Detail-page video player cover.
 * Handles play/pause, progress, like, favorite, more, landscape toggle and playback errors.
 */
public class DetailPlayerCover extends com.kk.taurus.playerbase.receiver.BaseCover implements View.OnClickListener, com.kk.taurus.playerbase.touch.OnTouchGestureListener,
        com.kk.taurus.playerbase.player.OnTimerUpdateListener {
    TextView currentTimeView;
    TextView durationView;
    ImageView pauseImage;
    SeekBar seekBar;
    ProgressBar bottomProgress;
    FrameLayout pauseLayout;
    View topLayout;
    TextView titleView;
    ImageView backButton;
    View operaLayout;
    ImageView fullScreenButton;
    TextView shareCountView;
    SuperLikeView likeView;
    DownloadProgressView downloadView;
    /**
     * Reused buffer for getLocalVisibleRect in isVisibleOnScreen, so each orientation callback
     * avoids allocating a Rect.
     */
    Rect visibleRect;
    OrientationHelper.OrientationListener orientationListener;
    /**
     * Format pattern taken from the first duration seen. updateCurrentTime and updateDurationText
     * both pass it to TimeUtil.getTime, so both labels share one layout.
     */
    private String durationText;
    /**
     * Last buffer percentage from a timer tick. updateProgress scales it into position units for
     * the secondary progress.
     */
    private int bufferPercent;
    /**
     * Message code for the delayed auto-hide. scheduleHide and cancelHide add and remove messages
     * only by this value.
     */
    private final int hideMessage = 101;
    private Handler handler;
    /**
     * Built lazily on the first error and kept, so later errors show the same dialog again instead
     * of stacking new ones.
     */
    private AlertDialog failDialog;
    private com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener stateListener;
    private StatKeyProvider pageInfo;
    private ShareAnimationController.ActionPresenter actionHelper;
    /**
     * While false, onTimerUpdate drops ticks. seekToProgress clears it; seek completion, render
     * start and the "timer_update_enable" value set it again.
     */
    private boolean timerUpdateEnabled;
    /**
     * When false, setControlsVisible keeps the top row and the action row hidden whatever
     * visibility is asked for.
     */
    private boolean topControlEnabled;
    /**
     * Cleared while the completion screen shows, so single taps stop toggling the controls.
     */
    private boolean gestureEnabled;
    /**
     * Position in ms waiting to be sent by seekRunnable. A value of -1 means no seek is pending.
     */
    private int pendingSeekProgress;

    public DetailPlayerCover(Context context, StatKeyProvider pageInfo) {
        super(context);
        pendingSeekProgress = -1;
        timerUpdateEnabled = true;
        // Bound to the main looper, so the hide message and seekRunnable both touch views on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == hideMessage) {
                    com.kk.taurus.playerbase.log.PLog.d(getTag().toString(), "msg_delay_hidden...");
                    setControlsVisible(false, true);
                }
            }
        };
        gestureEnabled = true;
        // Kept in a field so the same listener instance can be handed to OrientationHelper again
        // on attach and on resume.
        orientationListener = this::onOrientationChange;
        stateListener = new com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener() {
            @Override
            public String[] filterKeys() {
                return new String[]{"complete_show", "timer_update_enable",
                        "data_source", "isLandscape",
                        "video_entity", "controller_top_enable"};
            }

            @Override
            public void onValueUpdate(String key, Object value) {
                // A true value hides the controls and turns off tap toggling. A false value only
                // turns tapping back on; it does not show the controls.
                if (key.equals("complete_show")) {
                    boolean complete = (Boolean) value;
                    if (complete) {
                        setControlsVisible(false, true);
                    }
                    setGestureEnabled(!complete);
                } else if (key.equals("timer_update_enable")) {
                    timerUpdateEnabled = (Boolean) value;
                } else if (key.equals("data_source")) {
                    // nothing to update for a new data source
                } else if (key.equals("video_entity")) {
                    refreshEntityViews();
                } else if (key.equals("controller_top_enable")) {
                    topControlEnabled = (boolean) value;
                }
            }
        };
        visibleRect = new Rect();
        this.actionHelper = new ContentActionPresenter(context, "detail");
        this.pageInfo = pageInfo;
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // updateProgress also calls setProgress from code, which fires this callback with
            // fromUser false. Only real drags repaint the labels and restart the hide countdown.
            if (fromUser) {
                updateProgressAndTime(progress, bar.getMax());
                scheduleHide();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // VideoStatReceiver.onReceiverEvent handles code -250 by crediting watch time up to the
            // current position and then freezing its accumulation.
            notifyReceiverEvent(-250, null);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The seek bar's max is the duration, so the progress is already a position in ms and
            // can be sent as-is.
            int progress = bar.getProgress();
            seekToProgress(progress);
        }
    };

    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against running while no seek position has been set, when the field still
            // holds -1.
            if (pendingSeekProgress < 0) {
                return;
            }
            Bundle bundle = com.kk.taurus.playerbase.event.BundlePool.obtain();
            // The position goes to requestSeek under "int_data". For example, a release at
            // progress 42000 asks the player to seek to 42000 ms.
            bundle.putInt("int_data", pendingSeekProgress);
            requestSeek(bundle);
        }
    };

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        topLayout = findViewById(R.id.ll_top);
        operaLayout = findViewById(R.id.llOperaView);
        shareCountView = findViewById(R.id.tv_share_count);
        likeView = findViewById(R.id.likeView);
        downloadView = findViewById(R.id.downloadProgressView);

        pauseImage = findViewById(R.id.iv_pause);
        currentTimeView = findViewById(R.id.tv_time1);
        durationView = findViewById(R.id.tv_time2);
        seekBar = findViewById(R.id.video_seek_bar);
        pauseLayout = findViewById(R.id.fl_pause);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        // The barrage area is hidden and gets no click listener here.
        View barrageView = findViewById(R.id.fl_barrage);
        barrageView.setVisibility(View.GONE);

        pauseImage.setOnClickListener(this);
        bottomProgress = findViewById(R.id.video_bottom_progress);
        seekBar.setOnSeekBarChangeListener(seekListener);
        fullScreenButton = findViewById(R.id.iv_full_screen);
        fullScreenButton.setOnClickListener(this);
        durationView.setOnClickListener(this);
        findViewById(R.id.fl_share).setOnClickListener(this);
        findViewById(R.id.fl_download).setOnClickListener(this);
        backButton.setOnClickListener(this);
        findViewById(R.id.fl_more).setOnClickListener(this);
        // The like view reports the state the user toggled to. handleLikeClick decides whether to
        // keep it or revert it.
        likeView.setOnLikeListener(this::handleLikeClick);
        // Below API 19 the full-screen button is hidden, and the current-time text gets an 8 dp
        // right margin in the space it leaves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            fullScreenButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentTimeView.getLayoutParams();
            params.rightMargin = ScreenUtil.dpToPx(fullScreenButton.getContext(), 8.0F);
            currentTimeView.setLayoutParams(params);
        }
        // Registered once per bind and removed in onReceiverUnBind.
        getGroupValue().registerOnGroupValueUpdateListener(stateListener);
    }

    /**
     * The like view has already flipped by the time this runs. With no entity nothing happens. A
     * logged-out user gets the flip undone through refreshLikeState instead of applyLike.
     */
    private void handleLikeClick(boolean isLike) {
        BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
        if (entity == null) {
            return;
        }
        if (!ServiceLocator.get(UserService.class).isLoggedIn()) {
            // Posted so the revert runs after the like view finishes handling the current tap.
            likeView.post(() -> refreshLikeState(isLike, entity));
            return;
        }

        applyLike(isLike, entity);
        scheduleHide();
    }

    private void refreshLikeState(boolean isLike, BaseContentEntity entity) {
        // Calls UserService.init with the page's stat key, then sets the view back to !isLike with
        // the entity's unchanged count. A null entity shows a count of 0.
        ServiceLocator.get(UserService.class).init(getContext(), pageInfo.getStatKey());
        likeView.setLike(!isLike, entity == null ? 0 : entity.getLike());
    }

    private void applyLike(boolean isLike, BaseContentEntity entity) {
        // Repeat callbacks for the state the entity already has are ignored, so the count changes
        // at most once per real toggle.
        if (entity.isIslike() == isLike) {
            return;
        }
        // !isLike is the state before this tap, which is what is passed to onLikeStateChanged.
        actionHelper.onLikeStateChanged(entity, !isLike, pageInfo.getStatKey());
        // The count moves by one in the direction of the new state: 10 becomes 11 on like and 9 on
        // unlike.
        entity.setLike(isLike ? entity.getLike() + 1 : entity.getLike() - 1);
        entity.setIslike(isLike);
        if (isLike) {
            // Only a new like is reported. Unlikes are not.
            new FeedReporter().reportVideoListLike(entity, pageInfo);
        }
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        getView().setKeepScreenOn(true);
        // The full-screen button always shows its selected drawable while attached.
        setFullScreenIcon(true);
        // Read here because the group value may have been set before this cover attached, when no
        // update callback reaches it.
        topControlEnabled = getGroupValue().getBoolean("controller_top_enable", false);
        refreshEntityViews();
        // STATE_PAUSED is treated here as it is in onPlayerEvent for PLAYER_EVENT_ON_STATUS_CHANGE:
        // the play icon is set. The controls are also shown.
        if (getPlayerStateGetter() != null && getPlayerStateGetter().getState() == IPlayer.STATE_PAUSED) {
            // A paused player keeps its controls up and shows the play icon. Any other state hides
            // the controls and shows the pause icon.
            setControlsVisible(true, false);
            setPlayIcon(true);
        } else {
            setControlsVisible(false, false);
            setPlayIcon(false);
        }
        pauseLayout.setBackgroundColor(Color.parseColor("#60000000"));
        // Must be paired with the unregister in onCoverDetachedToWindow. EventBus throws if the
        // same subscriber registers twice, so onCoverAttachedToWindow must not run twice without
        // onCoverDetachedToWindow in between.
        EventBus.getDefault().register(this);
        OrientationHelper.getInstance().setListener(orientationListener);
        // One immediate repaint from the player's current position, so the bar is right before the
        // first tick arrives.
        if (getPlayerStateGetter() != null) {
            onTimerUpdate(getPlayerStateGetter().getCurrentPosition(), getPlayerStateGetter().getDuration(), getPlayerStateGetter().getBufferPercentage());
        }
    }

    /**
     * Changes are handled only while the cover's view is at least partly on screen. Both landscape
     * values send -255 with the orientation, portrait sends -100, and other values are ignored.
     */
    private void onOrientationChange(int orientation) {
        if (!isVisibleOnScreen()) {
            return;
        }
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                Bundle bundle = new Bundle();
                bundle.putInt("screen_orientation", orientation);
                notifyReceiverEvent(-255, bundle);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                notifyReceiverEvent(-100, null);
                break;
        }
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Drops any pending hide message so it cannot act on views that are no longer attached.
        cancelHide();
        getView().setKeepScreenOn(false);
        EventBus.getDefault().unregister(this);
        OrientationHelper.getInstance().stop();
    }

    /**
     * Also drops a pending seek so it cannot fire after removal. The stateListener registered in
     * onReceiverBind is removed here.
     */
    @Override
    public void onReceiverUnBind() {
        // The listener is removed after the base unbind, but pending handler work is cleared too,
        // so neither a hide nor a seek fires afterwards.
        super.onReceiverUnBind();
        getGroupValue().unregisterOnGroupValueUpdateListener(stateListener);
        cancelHide();
        handler.removeCallbacks(seekRunnable);
    }

    /**
     * Debounces seeks: ticks stop repainting so the thumb does not jump back while a seek is
     * pending, and only the last progress within 300 ms is posted. Releasing at 10000 and then at
     * 12000 inside that window seeks once, to 12000. Ticks resume on PLAYER_EVENT_ON_SEEK_COMPLETE or
     * PLAYER_EVENT_ON_VIDEO_RENDER_START in onPlayerEvent, or through "timer_update_enable".
     */
    private void seekToProgress(int progress) {
        timerUpdateEnabled = false;
        pendingSeekProgress = progress;
        // Removing before posting means only the newest pending seek can run.
        handler.removeCallbacks(seekRunnable);
        handler.postDelayed(seekRunnable, 300);
    }

    private void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    /**
     * Visible controls start the 4 s countdown and hidden ones cancel it. The pause layer and the
     * thin bottom bar always swap, so exactly one of them shows.
     */
    private void setControlsVisible(boolean visible, boolean animate) {
        if (visible) {
            scheduleHide();
        } else {
            cancelHide();
        }
        if (topControlEnabled) {
            topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            operaLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            topLayout.setVisibility(View.GONE);
            operaLayout.setVisibility(View.GONE);
        }
        // The two fades run in opposite directions: showing fades the pause layer in and the
        // bottom bar out, and hiding does the reverse.
        if (animate) {
            pauseLayout.setAnimation(
                    AnimationUtils.loadAnimation(getContext(),
                            visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            bottomProgress.setAnimation(
                    AnimationUtils.loadAnimation(getContext(),
                            visible ? android.R.anim.fade_out : android.R.anim.fade_in));
        }
        pauseLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomProgress.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * The pause layer's visibility serves as the single record of whether the controls are shown.
     */
    private boolean isPauseVisible() {
        return pauseLayout.getVisibility() == View.VISIBLE;
    }

    private void toggleControls() {
        if (isPauseVisible()) {
            setControlsVisible(false, true);
        } else {
            setControlsVisible(true, true);
        }
    }

    private void setFullScreenIcon(boolean land) {
        // true selects the "full_select" drawable and false the "full_normal" one.
        fullScreenButton.setImageResource(land ? R.drawable.icon_list_video_full_select : R.drawable.icon_list_video_full_normal);
    }

    private void refreshEntityViews() {
        BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
        // A null entity leaves the share count, like state, title and download view as they were.
        if (entity != null) {
            shareCountView.setText(FormatUtils.formatCount(entity.getShare()));
            likeView.setLike(entity.isIslike(), entity.getLike());
            onEntityBound(entity);
            titleView.setText(entity.getTitle());
            downloadView.bindData(entity);

        }
    }

    private void onEntityBound(BaseContentEntity entity) {

    }

    private void scheduleHide() {
        // Cancelling first leaves one hide message at a time, so each interaction restarts the
        // full 4 s.
        cancelHide();
        handler.sendEmptyMessageDelayed(hideMessage, 4_000);
    }

    private void cancelHide() {
        handler.removeMessages(hideMessage);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_contron_detail_cover, null);
    }

    @Override
    public int getCoverLevel() {
        return levelLow(1);
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    private void updateCurrentTime(int pos) {
        // Until the first tick, durationText is null, which is what onPlayerEvent passes after a
        // data-source change.
        currentTimeView.setText(com.kk.taurus.playerbase.utils.TimeUtil.getTime(durationText, pos));
    }

    private void updateDurationText(int dur) {
        durationView.setText(com.kk.taurus.playerbase.utils.TimeUtil.getTime(durationText, dur));
    }

    private void updateProgress(int pos, int dur) {
        // The max is set before the progress so the new position is not clamped to the old max.
        seekBar.setMax(dur);
        seekBar.setProgress(pos);
        bottomProgress.setMax(dur);
        bottomProgress.setProgress(pos);
        // The buffer percentage becomes a position. With 40% buffered and a duration of 60000, the
        // secondary progress is 24000.
        updateSecondaryProgress((int) (bufferPercent * 1.0f / 100 * dur));
    }

    private void updateSecondaryProgress(int percent) {
        seekBar.setSecondaryProgress(percent);
        bottomProgress.setSecondaryProgress(percent);
    }

    private void updateProgressAndTime(int pos, int duration) {
        updateProgress(pos, duration);
        updateCurrentTime(pos);
        updateDurationText(duration);
    }

    /**
     * Dropped while timerUpdateEnabled is false, so a pending drag position is not overwritten.
     * durationText is built from the first duration seen and reused until
     * PLAYER_EVENT_ON_DATA_SOURCE_SET clears it.
     */
    @Override
    public void onTimerUpdate(int current, int duration, int buffer) {
        if (!timerUpdateEnabled) {
            return;
        }
        if (durationText == null) {
            durationText = com.kk.taurus.playerbase.utils.TimeUtil.getFormat(duration);
        }
        bufferPercent = buffer;
        updateProgressAndTime(current, duration);
    }

    /**
     * For PLAYER_EVENT_ON_DATA_SOURCE_SET and PLAYER_EVENT_ON_STATUS_CHANGE the bundle must be
     * non-null. PLAYER_EVENT_ON_DATA_SOURCE_SET resets progress, buffer and the cached duration text,
     * then republishes the source under "data_source".
     */
    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        switch (event) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
                // On resume the orientation listener is installed again, and on pause
                // OrientationHelper is stopped. Rotation is followed only while playback runs.
                OrientationHelper.getInstance().setListener(orientationListener);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                bufferPercent = 0;
                // Cleared so the next tick builds a pattern from the new video's duration rather
                // than the previous one.
                durationText = null;
                updateProgressAndTime(0, 0);
                DataSource dataSource = (DataSource) bundle.getSerializable("serializable_data");
                // The source goes back into the group so other receivers can read the current
                // DataSource.
                getGroupValue().putObject("data_source", dataSource);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
                OrientationHelper.getInstance().stop();
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE:
                int state = bundle.getInt("int_data");
                // Paused stops the timer and shows the play icon. Started restarts the timer and
                // shows the pause icon. Other states change neither.
                if (state == IPlayer.STATE_PAUSED) {
                    requestStopTimer();
                    setPlayIcon(true);
                } else if (state == IPlayer.STATE_STARTED) {
                    requestNotifyTimer();
                    setPlayIcon(false);
                }
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
                timerUpdateEnabled = true;
                break;
        }

        // Reset restarts the timer and stop halts it, alongside the switch above.
        if (event == OnPlayerEventListener.PLAYER_EVENT_ON_RESET) {
            requestNotifyTimer();
        } else if (event == OnPlayerEventListener.PLAYER_EVENT_ON_STOP) {
            requestStopTimer();
        }
    }

    private void setPlayIcon(boolean playing) {
        // A true argument shows the play icon and marks the button selected, which happens while
        // the player is paused. onClick reads the selected flag to choose between resume and
        // pause.
        pauseImage.setImageResource(playing ? R.drawable.icon_list_play : R.drawable.icon_list_pause);
        pauseImage.setSelected(playing);
    }

    @Override
    public void onErrorEvent(int event, Bundle bundle) {
        // A dialog needs a window token. Without one the error is ignored, so no dialog and no
        // fallback events.
        if (getView() == null || getView().getWindowToken() == null) {
            return;
        }

        try {
            if (failDialog == null) {
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_play_fail, null);
                failDialog = new AlertDialog.Builder(getContext())
                        .setView(contentView)
                        .setNegativeButton(R.string.confirm, this::onFailDialogConfirm)
                        .setCancelable(true)
                        .show();
                failDialog.setOnCancelListener(this::onFailDialogCancel);
            } else {
                failDialog.show();
            }
        } catch (Exception ignore) {
            notifyReceiverEvent(-251, null);
            notifyReceiverEvent(-100, null);
        }
    }

    private void onFailDialogConfirm(DialogInterface dialog, int which) {
        notifyReceiverEvent(-251, null);
        notifyReceiverEvent(-100, null);
    }

    private void onFailDialogCancel(DialogInterface dialog) {
        notifyReceiverEvent(-251, null);
        notifyReceiverEvent(-100, null);

    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
        // Taps only toggle the controls. Double tap, down and end of gesture do nothing, and
        // scroll returns early.
        if (!gestureEnabled) {
            return;
        }
        toggleControls();
    }

    @Override
    public void onDoubleTap(MotionEvent e) {

    }

    @Override
    public void onScroll(MotionEvent firstDownEvent, MotionEvent currentMoveEvent, float distanceX,
                         float distanceY) {
        if (!gestureEnabled) {
            return;
        }
    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onEndGesture() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_full_screen:
            case R.id.iv_back:
            case R.id.tv_time2:
                // Full-screen, back and the duration label all send -100.
                notifyReceiverEvent(-100, null);
                break;
            case R.id.iv_pause:
                // A selected button means the play icon shows and the player is paused. That
                // branch resumes and restarts the hide countdown. The other branch pauses, cancels
                // hiding and makes the controls visible if they are not.
                boolean isPlaying = pauseImage.isSelected();
                if (isPlaying) {
                    requestResume(null);
                    scheduleHide();
                } else {
                    requestPause(null);
                    cancelHide();

                    if (!isPauseVisible()) {
                        toggleControls();
                    }
                }
                // Flipped at once so a second quick tap takes the opposite branch before the
                // status-change event sets the icon.
                pauseImage.setSelected(!isPlaying);

                break;
            case R.id.fl_barrage: {
                showCommentDialog();
                break;
            }
            case R.id.fl_download: {
                BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
                if (entity == null) {
                    return;
                }

                // The view is tagged with the entity and handed to ShareHelper along with the
                // entity. Its context is cast to FragmentActivity, so the cover must live in one.
                downloadView.setTag(entity);
                ShareHelper.shareOrDownload((FragmentActivity) downloadView.getContext(), entity, pageInfo, downloadView, "video_actionbar", actionHelper);
                scheduleHide();
                break;
            }
            case R.id.fl_more:
                BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
                if (entity == null) {
                    return;
                }

                // The menu items map as follows: WhatsApp goes to shareWithSource, Facebook to
                // openWithSource, "more" to commentWithSource (system share), favorite to
                // toggleFavorite, not-interested to markNotInterested, and repost opens
                // RepostUploadActivity. Delete does nothing.
                MoreDialog.newInstance(entity, new MoreDialog.MoreDialogListener() {
                    @Override
                    public void shareWhatsApp() {
                        shareWithSource("video_more");
                    }

                    @Override
                    public void shareFacebook() {
                        openWithSource("video_more");
                    }

                    @Override
                    public void shareMore() {
                        commentWithSource("video_more");
                    }

                    @Override
                    public void toggleFavorite() {
                        DetailPlayerCover.this.toggleFavorite();
                    }

                    @Override
                    public void notInterested() {
                        markNotInterested();
                    }

                    @Override
                    public void deletePost() {

                    }

                    @Override
                    public void repost() {
                        // The entity is read again when the item is chosen, since the group value
                        // may have changed while the menu was open.
                        BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
                        if (entity == null) {
                            return;
                        }
                        RepostUploadActivity.start((Activity) getContext(), entity, pageInfo.getStatKey());
                    }
                }).show(((FragmentActivity) downloadView.getContext()).getSupportFragmentManager(), "moreDialog");
                // Reported as soon as the menu is shown, whatever the user picks.
                new FeedReporter().reportListMore(entity, pageInfo);

                break;


            case R.id.fl_share: {
                shareWithSource("video_actionbar");
                break;
            }
        }
    }

    /**
     * Delivered on the main thread. State 6 opens the comment dialog and other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getState()) {
            case 6:
                showCommentDialog();
                break;
        }
    }

    private void showCommentDialog() {
        BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
        if (entity == null) {
            return;
        }
        // A missing author sends a null uid, and the author object itself is passed as is.
        AppJoint.service(CommentDialog.Factory.class)
                .create(entity.getItem_id(), entity.getAuthor() != null ? entity.getAuthor().getUid() : null, null, entity.getAuthor(), entity.getSubCtype(), pageInfo.getStatKey())
                .show(((FragmentActivity) getContext()).getSupportFragmentManager(), "CommentListDialog");
        new FeedReporter().reportCommentsClick(pageInfo.getStatKey(), entity.getItem_id());
    }

    public void openWithSource(String source) {
        BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
        if (entity == null) {
            return;
        }

        downloadView.setTag(entity);
        // Playback is paused before the share flow opens. shareWithSource and commentWithSource
        // follow the same steps and differ only in the ShareHelper target.
        requestPause(null);
        ShareHelper.shareToFacebook((FragmentActivity) getContext(), entity, pageInfo, downloadView, source, actionHelper);
    }

    public void shareWithSource(String source) {
        BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
        if (entity == null) {
            return;
        }

        downloadView.setTag(entity);
        requestPause(null);
        ShareHelper.shareToWhatsApp((FragmentActivity) getContext(), entity, pageInfo, downloadView, source, actionHelper);
    }
    private void commentWithSource(String source) {
        BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
        if (entity == null) {
            return;
        }

        downloadView.setTag(entity);
        requestPause(null);
        ShareHelper.shareToSystem((FragmentActivity) getContext(), entity, pageInfo, downloadView, source, actionHelper);
    }

    public void toggleFavorite() {
        BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
        if (entity == null) {
            return;
        }

        // The favorite flag flips. Adding also calls onReport, and each direction shows its own
        // toast and report.
        if (entity.isClickFavorite()) {
            actionHelper.onUnfavorite(entity);
            entity.setClickFavorite(false);
            new FeedReporter().reportListFavoriteCancel(entity, pageInfo);
            ToastUtils.showShort(downloadView.getContext(), R.string.removed_favorites);
        } else {
            actionHelper.onFavorite(entity);
            entity.setClickFavorite(true);
            actionHelper.onReport(entity);
            new FeedReporter().reportListFavorite(entity, pageInfo);
            ToastUtils.showShort(downloadView.getContext(), R.string.add_favorites);
        }

        // The changed entity is posted on EventBus, so other screens holding the same item can
        // update their favorite state.
        EventBus.getDefault().post(entity);
    }

    public void markNotInterested() {
        BaseContentEntity entity = (BaseContentEntity) getGroupValue().get("video_entity");
        if (entity == null) {
            return;
        }
        // Hands the entity to actionHelper.onFollow, shows a toast, reports, and then posts
        // NoInterestEvent so listeners can drop the item.
        actionHelper.onFollow(entity);
        ToastUtils.showShortAsync(getContext().getString(R.string.not_interested_tips));
        new FeedReporter().reportListNotInterested(entity, pageInfo);
        EventBus.getDefault().post(new NoInterestEvent(entity));
    }



    private boolean isVisibleOnScreen() {
        if (getView() == null) {
            return false;
        }
        // getLocalVisibleRect returns false when the view is wholly clipped or off screen, so
        // rotations are ignored while the cover is scrolled away.
        return getView().getLocalVisibleRect(visibleRect);
    }
}
