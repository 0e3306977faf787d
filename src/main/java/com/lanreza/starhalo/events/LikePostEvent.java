package com.lanreza.starhalo.events;

/**
 * A post was liked or unliked on the page named by referer.
 */
public class LikePostEvent {
    public boolean isLike;
    public String referer;

    public LikePostEvent(boolean isLike, String referer) {
        this.isLike = isLike;
        this.referer = referer;
    }
}
