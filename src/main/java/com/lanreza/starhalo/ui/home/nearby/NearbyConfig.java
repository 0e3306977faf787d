package com.lanreza.starhalo.ui.home.nearby;

/**
 * List types of the post lists (what a row shows and what its delete button does) and the
 * native ad row types. Pages pass them to the adapters under several names.
 */
public final class NearbyConfig {
    private NearbyConfig() {
    }

    /** A plain list: follow button shown, no distance. */
    public static final int DEFAULT = 0;

    /** Ad rows: 1 nearby, 2 feed, 3 detail (also the reported ad type). */
    public static final int TYPE_NEARBY = 1;
    public static final int TYPE_FEED = 2;
    public static final int TYPE_DETAIL = 3;

    /** The nearby list: rows show the time and the distance. */
    public static final int TYPE_DISTANCE = 1;
    /** One author's own posts: no follow button. */
    public static final int TYPE_HIDE_FOLLOW = 4;
    /** The signed-in user's own list (e.g. liked posts): removing a gone post undoes the action. */
    public static final int ROLE_AUTHOR = 5;
    public static final int ROLE_DELETE_BY_AUTHOR = 6;
    public static final int ROLE_OFFLINE_BY_SYRS = 7;

    public static final int LIST_TYPE = TYPE_DISTANCE;
    public static final int USER_POST_STYLE = TYPE_HIDE_FOLLOW;
    public static final int LAYOUT_SELF = ROLE_AUTHOR;
    public static final int LAYOUT_OTHER = DEFAULT;
    public static final int DEFAULT_STYLE = DEFAULT;
    public static final int ADAPTER_STYLE = DEFAULT;
    public static final int LAYOUT_MODE = DEFAULT;
    public static final int FEED_TYPE = DEFAULT;
    public static int listStyle = DEFAULT;
}
