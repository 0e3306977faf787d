/*
 * Wraps one UserEntity in a public field, stored as passed, null included.
 */
package com.lanreza.starhalo.ui.tag.event;

import com.ixnobex.feature.base.host.entity.UserEntity;

public class UserEvent {
    public UserEntity user;

    public UserEvent(UserEntity user) {
        this.user = user;
    }
}
