/*
 * Carries a user's public profile, follow state and post and like counters, and can be passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel mirror each
 * other field by field, and CREATOR rebuilds instances from a Parcel. Besides plain accessors, it
 * derives two larger avatar URLs from the stored one and computes a total like count.
 */
package com.ixnobex.feature.base.host.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A user as the api shows one: author of a post, commenter, follower, profile owner. The avatar
 * URL names its size with "style/s"; the middle size is "style/d", the high-quality one "style/hq".
 * roles are the medals shown after the nickname.
 */
public class UserEntity implements Parcelable {
    private String uid;
    private String nickname;
    private String avatar;
    private int sexual;
    private int verified;
    private String verify_info;
    private String profile;
    private int is_following;
    private int followers;
    private int following;
    private int all_post;
    private int m_post;
    private int p_post;
    private int v_post;
    private int m_like;
    private int p_like;
    private int v_like;
    private String recall_desc;
    private List<UserRoleEntity> roles;
    private String identifier;
    private String identity_type;

    public UserEntity() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, strings and ints alike;
     * reordering or adding a field in only one of the two methods misaligns every value after it.
     */
    protected UserEntity(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        sexual = in.readInt();
        verified = in.readInt();
        verify_info = in.readString();
        profile = in.readString();
        is_following = in.readInt();
        followers = in.readInt();
        following = in.readInt();
        all_post = in.readInt();
        m_post = in.readInt();
        p_post = in.readInt();
        v_post = in.readInt();
        m_like = in.readInt();
        p_like = in.readInt();
        v_like = in.readInt();
        recall_desc = in.readString();
        // Pairs with writeTypedList below: a null roles list round-trips as null, and each element
        // is rebuilt through UserRoleEntity.CREATOR.
        roles = in.createTypedArrayList(UserRoleEntity.CREATOR);
        identifier = in.readString();
        identity_type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(sexual);
        dest.writeInt(verified);
        dest.writeString(verify_info);
        dest.writeString(profile);
        dest.writeInt(is_following);
        dest.writeInt(followers);
        dest.writeInt(following);
        dest.writeInt(all_post);
        dest.writeInt(m_post);
        dest.writeInt(p_post);
        dest.writeInt(v_post);
        dest.writeInt(m_like);
        dest.writeInt(p_like);
        dest.writeInt(v_like);
        dest.writeString(recall_desc);
        // Writes the list length, then each role through its own writeToParcel; the constructor's
        // read at the same position depends on this.
        dest.writeTypedList(roles);
        dest.writeString(identifier);
        dest.writeString(identity_type);
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild parcelled instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel in) {
            return new UserEntity(in);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

    /**
     * Swaps every "style/s" in the avatar URL for "style/d", so "img/style/s/1.jpg" becomes
     * "img/style/d/1.jpg". A URL without "style/s" comes back unchanged, and a null avatar gives
     * "" instead of null.
     */
    public String getMidAvatar() {
        return avatar == null ? "" : avatar.replace("style/s", "style/d");
    }

    /** The high-quality avatar, for the full-screen preview. */
    public String getHqAvatar() {
        // Same rewrite as getMidAvatar, but with "style/hq"; a null avatar gives "", so this never
        // returns null.
        return avatar == null ? "" : avatar.replace("style/s", "style/hq");
    }

    /**
     * Adds the three per-kind like counters; for example, m_like 3, p_like 4 and v_like 5 give 12.
     */
    public int getAllLikeCount() {
        return m_like + p_like + v_like;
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

    public String getVerify_info() {
        return verify_info;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getIs_following() {
        return is_following;
    }

    public void setIs_following(int is_following) {
        this.is_following = is_following;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowing() {
        return following;
    }

    public int getAll_post() {
        return all_post;
    }

    public void setAll_post(int all_post) {
        this.all_post = all_post;
    }

    public int getM_post() {
        return m_post;
    }

    public int getP_post() {
        return p_post;
    }

    public int getV_post() {
        return v_post;
    }

    public int getM_like() {
        return m_like;
    }

    public int getP_like() {
        return p_like;
    }

    public int getV_like() {
        return v_like;
    }

    public String getRecall_desc() {
        return recall_desc;
    }

    /**
     * Returns the held list itself, not a copy, and is null until the field is set by parsing or
     * parcelling.
     */
    public List<UserRoleEntity> getRoles() {
        return roles;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentity_type() {
        return identity_type;
    }

    public void setIdentity_type(String identity_type) {
        this.identity_type = identity_type;
    }
}
