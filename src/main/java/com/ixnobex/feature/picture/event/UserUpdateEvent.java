package com.ixnobex.feature.picture.event;

import com.ixnobex.feature.base.host.entity.UserEntity;

/**
 * The signed-in user's profile changed (e.g. a new avatar).
 */
public class UserUpdateEvent {
    public UserEntity user;

    public UserUpdateEvent(UserEntity user) {
        this.user = user;
    }
}
