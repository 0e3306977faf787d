/*
 * Two-character codes for the follow relationship with another user, a holder for one such code in
 * follow_status, and static checks that each test a string against a single code. The checks
 * accept any string, not only the field, and return false for null or unknown values.
 */
package com.lanreza.starhalo.entity;

public class FollowStatus {

    public static final String FRIEND = "<>";
    public static final String FOLLOWING = "->";
    public static final String FOLLOWED = "<-";
    /**
     * STRANGER has the same "--" value as BlockStatus.NO_BLOCK, so the raw string alone does not
     * show which status kind it came from.
     */
    public static final String STRANGER = "--";

    private String follow_status;

    public String getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(String follow_status) {
        this.follow_status = follow_status;
    }


    public static boolean isFriend(String str) {
        if (FRIEND.equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFollowing(String str) {
        if (FOLLOWING.equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFollowedMe(String str) {
        if (FOLLOWED.equals(str)) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isStranger(String str) {
        if (STRANGER.equals(str)) {
            return true;
        } else {
            return false;
        }
    }

}
