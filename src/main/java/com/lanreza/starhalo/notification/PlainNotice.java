/*
 * A generic message that is shown whenever delivered, with no login or switch check.
 */
package com.lanreza.starhalo.notification;

public class PlainNotice extends StarHaloMessage {
    @Override
    public boolean isNotificationOpened() {
        return true;
    }
}
