package com.lanreza.starhalo.event;

public class FollowEvent {
    public String uid;
    public int type;
    public int action;
    public String source;
    /**
     * The type, action and source values are passed through unchanged from the poster.
     */
    public FollowEvent(String uid,int type,int action,String source) {
        this.uid = uid;
        this.type = type;
        this.action = action;
        this.source= source;
    }
}
