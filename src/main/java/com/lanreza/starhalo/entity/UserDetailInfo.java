/*
 * Holds a user's extended profile on top of UserEntity and lets it pass between Android components
 * as a Parcelable. writeToParcel writes the parent's fields first and then appends this class's
 * fields. The protected constructor reads them back in the same order after super(in). CREATOR
 * rebuilds instances from a parcel. The accessors are plain field access, except that the
 * joined-topic alias falls back to "0".
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixnobex.feature.base.host.entity.UserEntity;

public class UserDetailInfo extends UserEntity implements Parcelable{
    private int all_liking;
    private String bgpic;
    private String city;
    private long birthdate;
    private String debug_info;
    private String follow_status;
    private String facebook_alias;
    private String phone_alias;
    private String google_alias;
    private String all_viewed;
    private String all_viewed_alias;

    private RankingInfo rank_info;
    private String block_status;
    private int joined_topic;
    private String joined_topic_alias;
    private String all_liked_alias;
    private int all_liked;

    /**
     * Reached through CREATOR. The reads must mirror writeToParcel type by type. all_viewed_alias
     * is read before all_viewed because that is the write order, not the declaration order. Moving
     * a read or write on either side shifts every field after it.
     */
    protected UserDetailInfo(Parcel in) {
        super(in);
        all_liking = in.readInt();
        bgpic = in.readString();
        city = in.readString();
        birthdate = in.readLong();
        debug_info = in.readString();
        follow_status = in.readString();
        facebook_alias = in.readString();
        phone_alias = in.readString();
        google_alias = in.readString();
        all_viewed_alias = in.readString();
        all_viewed = in.readString();
        // Passes RankingInfo's class loader so the nested parcelable can be rebuilt. A null
        // rank_info written by writeParcelable reads back as null.
        rank_info = in.readParcelable(RankingInfo.class.getClassLoader());
        block_status = in.readString();
        joined_topic = in.readInt();
        joined_topic_alias = in.readString();
        all_liked_alias = in.readString();
        all_liked = in.readInt();
    }

    /**
     * The contents hold no file descriptors, so no flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first, matching the super(in) call in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(all_liking);
        dest.writeString(bgpic);
        dest.writeString(city);
        dest.writeLong(birthdate);
        dest.writeString(debug_info);
        dest.writeString(follow_status);
        dest.writeString(facebook_alias);
        dest.writeString(phone_alias);
        dest.writeString(google_alias);
        dest.writeString(all_viewed_alias);
        dest.writeString(all_viewed);
        dest.writeParcelable(rank_info, flags);
        dest.writeString(block_status);
        dest.writeInt(joined_topic);
        dest.writeString(joined_topic_alias);
        dest.writeString(all_liked_alias);
        dest.writeInt(all_liked);
    }

    /**
     * Required by the Parcelable contract; the framework looks it up under this exact name.
     */
    public static final Creator<UserDetailInfo> CREATOR = new Creator<UserDetailInfo>() {
        @Override
        public UserDetailInfo createFromParcel(Parcel in) {
            return new UserDetailInfo(in);
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new UserDetailInfo[size];
        }
    };

    public int getAll_liking() {
        return all_liking;
    }

    public void setAll_liking(int all_liking) {
        this.all_liking = all_liking;
    }

    public String getBgpic() {
        return bgpic;
    }

    public void setBgpic(String bgpic) {
        this.bgpic = bgpic;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public String getDebug_info() {
        return debug_info;
    }

    public void setDebug_info(String debug_info) {
        this.debug_info = debug_info;
    }

    public String getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(String follow_status) {
        this.follow_status = follow_status;
    }

    public String getFacebook_alias() {
        return facebook_alias;
    }

    public void setFacebook_alias(String facebook_alias) {
        this.facebook_alias = facebook_alias;
    }

    public String getPhone_alias() {
        return phone_alias;
    }

    public void setPhone_alias(String phone_alias) {
        this.phone_alias = phone_alias;
    }

    public String getGoogle_alias() {
        return google_alias;
    }

    public void setGoogle_alias(String google_alias) {
        this.google_alias = google_alias;
    }

    public String getAll_viewed() {
        return all_viewed;
    }

    public void setAll_viewed(String all_viewed) {
        this.all_viewed = all_viewed;
    }

    public String getAll_viewed_alias() {
        return all_viewed_alias;
    }

    public void setAll_viewed_alias(String all_viewed_alias) {
        this.all_viewed_alias = all_viewed_alias;
    }

    public RankingInfo getRank_info() {
        return rank_info;
    }

    public void setRank_info(RankingInfo rank_info) {
        this.rank_info = rank_info;
    }

    public String getBlock_status() {
        return block_status;
    }

    public void setBlock_status(String block_status) {
        this.block_status = block_status;
    }

    public int getJoined_topic() {
        return joined_topic;
    }

    public void setJoined_topic(int joined_topic) {
        this.joined_topic = joined_topic;
    }

    /**
     * Returns "0" when the alias is null or empty, so callers always get text, but the stored
     * field is left untouched.
     */
    public String getJoined_topic_alias() {
        return TextUtils.isEmpty(joined_topic_alias)?"0":joined_topic_alias;
    }

    public void setJoined_topic_alias(String joined_topic_alias) {
        this.joined_topic_alias = joined_topic_alias;
    }

    public String getAll_liked_alias() {
        return all_liked_alias;
    }

    public void setAll_liked_alias(String all_liked_alias) {
        this.all_liked_alias = all_liked_alias;
    }

    public int getAll_liked() {
        return all_liked;
    }

    public void setAll_liked(int all_liked) {
        this.all_liked = all_liked;
    }
}
