package com.lanreza.starhalo.events;

/**
 * A user's follow state changed. Callers read the uid as uid or userId and the state as
 * isFollowing or following. com.lanreza.starhalo.event.FollowEvent (the one posted) extends it.
 */
public class FollowChangedEvent {
    public String uid;
    public String userId;
    public int isFollowing;
    public int following;
    public int followers;

    public FollowChangedEvent(String uid, int isFollowing, int followers) {
        this.uid = uid;
        this.userId = uid;
        this.isFollowing = isFollowing;
        this.following = isFollowing;
        this.followers = followers;
    }
}
