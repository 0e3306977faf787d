/*
 * A UserEntity extended with a score, a position and a follow-status string, passed between
 * components as a Parcelable. The parent's fields are read and written first, then these three, so
 * both methods must call the parent before touching their own fields.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnobex.feature.base.host.entity.UserEntity;

public class TopicMemberUser extends UserEntity implements Parcelable {
  private int score;
  private int position;
  private String follow_status;

  /**
   * super(in) must run first because the parent consumes its own fields from the front of the
   * parcel. The three reads that follow must match the writes in writeToParcel.
   */
  protected TopicMemberUser(Parcel in) {
    super(in);
    this.score = in.readInt();
    this.position = in.readInt();
    this.follow_status = in.readString();
  }

  /**
   * Creates this subclass, not a plain UserEntity, so score, position and follow status survive a
   * parcel round trip.
   */
  public static final Creator<TopicMemberUser> CREATOR = new Creator<TopicMemberUser>() {
    @Override
    public TopicMemberUser createFromParcel(Parcel in) {
      return new TopicMemberUser(in);
    }

    @Override
    public TopicMemberUser[] newArray(int size) {
      return new TopicMemberUser[size];
    }
  };

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public String getFollow_status() {
    return follow_status;
  }

  public void setFollow_status(String follow_status) {
    this.follow_status = follow_status;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes the parent's fields first, mirroring the constructor's read order.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.score);
    dest.writeInt(this.position);
    dest.writeString(this.follow_status);
  }
}
