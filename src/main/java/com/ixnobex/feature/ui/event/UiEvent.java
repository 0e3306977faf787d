/*
 * Plain event object for the UI. Each create overload sets code to one of the four constants and
 * fills only the fields that overload takes, leaving the rest null, so code tells which fields
 * hold data.
 */
package com.ixnobex.feature.ui.event;

import com.ixnobex.feature.privatemessage.data.UserInfo;
import com.ixnobex.library.base.entity.Image;

public class UiEvent {
    public static final int SHOW_ALERT_ACTION = 100024;
    public static final int SHOW_ALERT_CLOSE = 100022;
    public static final int AVATAR_ACTION = 100023;
    public static final int NEW_IMAGE_AVAILABLE = 100026;

    public int code;
    public UserInfo user;

    public String title;
    public String message;
    public String actionLabel;
    public String actionUrl;

    public Image image;

    /**
     * Three strings give a SHOW_ALERT_CLOSE alert with no actionUrl; the four-argument overload
     * below adds actionUrl and switches the code to SHOW_ALERT_ACTION.
     */
    public static UiEvent create(String title, String message, String actionLabel) {
        UiEvent uiEvent = new UiEvent();
        uiEvent.code = SHOW_ALERT_CLOSE;
        uiEvent.title = title;
        uiEvent.actionLabel = actionLabel;
        uiEvent.message = message;
        return uiEvent;
    }

    public static UiEvent create(String title, String message, String actionLabel
    , String actionUrl) {
        UiEvent uiEvent = new UiEvent();
        uiEvent.code = SHOW_ALERT_ACTION;
        uiEvent.title = title;
        uiEvent.actionLabel = actionLabel;
        uiEvent.actionUrl = actionUrl;
        uiEvent.message = message;
        return uiEvent;
    }

    /**
     * Only user is set here; title, message, the action fields and image stay null.
     */
    public static UiEvent create(UserInfo user) {
        UiEvent uiEvent = new UiEvent();
        uiEvent.code = AVATAR_ACTION;
        uiEvent.user = user;
        return uiEvent;
    }

    public static UiEvent create(Image image) {
        UiEvent uiEvent = new UiEvent();
        uiEvent.code = NEW_IMAGE_AVAILABLE;
        uiEvent.image = image;
        return uiEvent;
    }
}
