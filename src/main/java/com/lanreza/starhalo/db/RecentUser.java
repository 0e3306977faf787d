/*
 * Room row for a user recently picked in the user search, keyed by uid, so picking the same user
 * again replaces the row instead of adding a second one. The UserEntity constructor copies the
 * fields shown in the list and stamps time with the current milliseconds. RecentUserDao orders by
 * that time to list the newest first. The no-argument constructor and the setters let Room fill in
 * the rows it reads back.
 */
package com.lanreza.starhalo.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ixnobex.feature.base.host.entity.UserEntity;

/**
 * A user recently picked in the user search; time is when it was picked.
 */
@Entity
public class RecentUser {

    @PrimaryKey
    @ColumnInfo(name = "uid")
    private String uid;

    @ColumnInfo(name = "nickname")
    private String nickname;

    @ColumnInfo(name = "avatar")
    private String avatar;

    @ColumnInfo(name = "sexual")
    private int sexual;

    @ColumnInfo(name = "verified")
    private int verified;

    @ColumnInfo(name = "time")
    private long time;

    public RecentUser() {
    }

    @Ignore
    public RecentUser(UserEntity user) {
        this.uid = user.getUid();
        this.nickname = user.getNickname();
        this.avatar = user.getAvatar();
        this.sexual = user.getSexual();
        this.verified = user.getVerified();
        // Milliseconds, unlike ReDuplicate's seconds; loadRecentUser only compares these values,
        // so only their order matters.
        this.time = System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSexual() {
        return sexual;
    }

    public void setSexual(int sexual) {
        this.sexual = sexual;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
