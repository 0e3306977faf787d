/*
 * Movement method that lets link spans handle a touch first. When no link takes the touch, a
 * finger-up is turned into a click on the parent ViewGroup. A single lazily created instance is
 * shared by every caller of getInstance.
 */
package com.lanreza.starhalo.ui.upload.richtext;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * 将点击事件传递到父布局
 *
 */
public class ClickableLinkMovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {

        boolean result = super.onTouchEvent(widget, buffer, event);

        //如果消费掉了,则不再传递
        if (result) {
            return true;
        }

        // Only ACTION_UP forwards, so one tap causes at most one parent click. A parent that is
        // not a ViewGroup gets nothing, and the method returns false.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //判断父View是否是ViewGroup
            ViewParent parent = widget.getParent();
            if (parent instanceof ViewGroup)
                return ((ViewGroup) parent).performClick();
        }
        return false;
    }

    private static LinkMovementMethod instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new ClickableLinkMovementMethod();

        return instance;
    }
}
