/*
 * Detects the soft keyboard by watching global layout passes of an anchor view and comparing the
 * root view's height with the window's visible frame. attachTo or attachView registers the
 * listener, and setKeyboardListener sets who is told of changes. detach removes that same
 * listener, so it needs an earlier attach. The callback fires only when the shown state flips.
 */
package com.ixnobex.library.base.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lanreza.starhalo.utils.ScreenUtil;

public class KeyboardStateObserver {

    private OnKeyboardStateListener keyboardListener;

    boolean keyboardShown = false;
    private View anchorView;

    public void attachTo(Activity activity) {
        // Anchors on the activity's content container.
        attachView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public void detach() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    public KeyboardStateObserver attachView(View view) {
        anchorView = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return this;
    }

    public KeyboardStateObserver setKeyboardListener(OnKeyboardStateListener listener) {
        this.keyboardListener = listener;
        return this;
    }

    public interface OnKeyboardStateListener {
        void onKeyboardChanged(boolean shown);
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            anchorView.getWindowVisibleDisplayFrame(r);

            int screenHeight = anchorView.getRootView()
                    .getHeight();
            // The height hidden from the visible frame; e.g. a root height of 2000 with a visible
            // frame from 0 to 1200 gives 800, which counts as shown when it exceeds the converted
            // threshold.
            int heightDifference = screenHeight - (r.bottom - r.top);

            // a difference of more than 150dp is taken as a visible keyboard
            if (heightDifference > ScreenUtil.dpToPx(anchorView.getContext(), 150)) {
                // Callbacks fire only on changes, so repeated layout passes with the keyboard up
                // report it once.
                if (!keyboardShown) {
                    keyboardShown = true;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardChanged(true);
                    }
                }
            } else {
                if (keyboardShown) {
                    keyboardShown = false;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardChanged(false);
                    }
                }
            }
        }
    };

}
