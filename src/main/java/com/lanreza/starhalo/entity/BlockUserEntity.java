package com.lanreza.starhalo.entity;

/**
 * A user on the block list (JSON of the block list page; sexual "1" male, "2" female).
 */
public class BlockUserEntity {
    private String uid;
    private String nickname;
    private String avatar_url;
    private String sexual;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getSexual() {
        return sexual;
    }
}
