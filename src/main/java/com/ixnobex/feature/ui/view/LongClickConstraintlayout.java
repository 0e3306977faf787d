/*
 * ConstraintLayout that reports a long press on itself once a finger stays down for
 * LONG_CLICK_TIME without moving past the touch slop. dispatchTouchEvent schedules
 * countDownRunnable on ACTION_DOWN and cancels it on release or on a large move. The runnable and
 * the touch handling share the isRelease and isLongClick flags. Once the long press has fired, the
 * matching release is consumed so that children do not see it.
 */
package com.ixnobex.feature.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;

import java.util.logging.Handler;

public class LongClickConstraintlayout extends ConstraintLayout {
    Activity mActivity;
    Handler mHander;
    private OnLongClickListener longClickListener;
    private boolean isLongClick = false;
    private boolean isRelease = false;

    /**
     * Delay in milliseconds between ACTION_DOWN and the long-press callback.
     */
    private static int LONG_CLICK_TIME = 600;
    int mTouchSlop;

    public static final String TAG = "ClickTestActivity";

    /**
     * Runs on the BackgroundExecutor handler. The isRelease check stops it when the gesture ended
     * before it ran, and the listener call is moved to the activity's UI thread.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "OnLongClick1");
            if (isRelease) {
                return;
            }

            // Setting isRelease here makes later ACTION_MOVE events break early instead of falling
            // into release handling.
            isLongClick = true;
            isRelease = true;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (longClickListener != null) {
                        Log.d(TAG, "OnLongClick2");
                        longClickListener.onLongClick(LongClickConstraintlayout.this);
                    }
                }
            });
        }
    };

    /**
     * The context must be an Activity, because the cast throws ClassCastException otherwise and
     * the runnable needs it for runOnUiThread.
     */
    private void init(Context context) {
        mActivity = (Activity) context;
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
    }

    public LongClickConstraintlayout(Context context) {
        super(context);
        init(context);
    }

    public LongClickConstraintlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LongClickConstraintlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void setLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    int downX = 0;
    int downY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                isRelease = false;
                isLongClick = false;
                Log.d(TAG, "ACTION_DOWN");

                BackgroundExecutor.getHandler().postDelayed(countDownRunnable, LONG_CLICK_TIME);

                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a touch slop of 16 and a press at (100,100), a move to (110,130)
                // breaks here because x moved only 10, while a move to (120,130) falls through.
                if (Math.abs(ev.getX() - downX) < mTouchSlop  ||
                     Math.abs(ev.getY() - downY) < mTouchSlop || isRelease
                ) {
                    break;
                }
                // moved beyond the touch slop on both axes: handled like a release
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                isRelease = true;
                BackgroundExecutor.getHandler().removeCallbacks(countDownRunnable);
                Log.d(TAG, "isRelease = true");
                // After a long press the release is swallowed, so children get no ACTION_UP for
                // this gesture.
                if (isLongClick) {
                    return true;
                }
                break;
        }
        boolean ret = super.dispatchTouchEvent(ev);
        // Claiming ACTION_DOWN even when no child handled it keeps the later MOVE and UP events
        // coming here, and it is those events that cancel the timer.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !ret) {
            return true;
        }
        return ret;
    }

    public interface OnLongClickListener {
        void onLongClick(View view);
    }
}
