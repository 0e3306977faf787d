/*
 * Tracks an edge swipe from raw touch events that the activity forwards. A down within 24dp of the
 * left edge starts tracking. A mostly horizontal move past the touch slop starts a swipe, which
 * drags the content view right. On release the content either animates off-screen and the activity
 * finishes, or it animates back. onTouchEvent only reports whether a swipe is active, so the
 * dispatch method must see each event first.
 */
package com.lanreza.starhalo.ui.widget.swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Swipe right from the left edge to leave a detail page: the page content follows the finger,
 * and a release past a third of the width finishes the activity; otherwise the content slides
 * back. The activity hands its touches over from dispatchTouchEvent (and onTouchEvent).
 */
public class SwipeBackHelper {
    private final Activity activity;
    private final int edgeSize;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean swiping;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        // For example, at density 3 the edge zone is 72px.
        this.edgeSize = (int) (24 * density);
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /** The colour under the content while it slides. */
    public void setBackgroundColor(int color) {
        View content = contentView();
        if (content != null) {
            content.setBackgroundColor(color);
        }
    }

    public void onDispatchTouchEvent(MotionEvent ev) {
        View content = contentView();
        if (content == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Raw screen x is used, so the edge is the screen's left edge whatever view was
                // touched.
                tracking = downX <= edgeSize;
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Once the swipe starts it lasts until up or cancel, even if the finger later
                // moves vertically.
                if (!swiping && dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                }
                if (swiping) {
                    // Clamped at 0, so moving back left past the start pins the content and never
                    // shifts it left.
                    content.setTranslationX(Math.max(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    float moved = content.getTranslationX();
                    // Finishes only on ACTION_UP past a third of the width, for example 360px on a
                    // 1080px content view. ACTION_CANCEL always slides back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && moved > content.getWidth() / 3f) {
                        content.animate().translationX(content.getWidth()).setDuration(150)
                                .withEndAction(() -> {
                                    activity.finish();
                                    // The content has already slid off, so the window's own exit
                                    // animation is turned off.
                                    activity.overridePendingTransition(0, 0);
                                }).start();
                    } else {
                        content.animate().translationX(0).setDuration(150).start();
                    }
                }
                // Reset on every up or cancel, so each gesture starts fresh.
                tracking = false;
                swiping = false;
                break;
            default:
                break;
        }
    }

    /** True while a swipe is under way (the touch belongs to it). */
    public boolean onTouchEvent(MotionEvent ev) {
        // Reflects the state left by the last onDispatchTouchEvent call.
        return swiping;
    }

    /**
     * The methods below are aliases of onDispatchTouchEvent and onTouchEvent.
     */
    public void dispatchTouch(MotionEvent ev) {
        onDispatchTouchEvent(ev);
    }

    public void handleDispatch(MotionEvent ev) {
        onDispatchTouchEvent(ev);
    }

    public void processDispatchTouchEvent(MotionEvent ev) {
        onDispatchTouchEvent(ev);
    }

    public boolean onTouch(MotionEvent ev) {
        return onTouchEvent(ev);
    }

    public boolean handleTouch(MotionEvent ev) {
        return onTouchEvent(ev);
    }

    public boolean processTouchEvent(MotionEvent ev) {
        return onTouchEvent(ev);
    }

    private View contentView() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.findViewById(android.R.id.content);
        // Falls back to the decor view's first child, or null if it has no children.
        return content != null ? content : (decor.getChildCount() > 0 ? decor.getChildAt(0) : null);
    }
}
