/*
 * Adds a source string to FollowChangedEvent and keeps its own public type and action, filled from
 * the same arguments passed to the parent.
 */
package com.lanreza.starhalo.event;

import com.lanreza.starhalo.events.FollowChangedEvent;

public class FollowEvent extends FollowChangedEvent {
    public int type;
    public int action;
    public String source;
    public FollowEvent(String uid,int type,int action,String source) {
        super(uid, type, action);
        this.type = type;
        this.action = action;
        this.source= source;
    }
}
