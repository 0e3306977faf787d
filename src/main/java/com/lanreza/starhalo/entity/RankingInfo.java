/*
 * Carries one ranking entry (position, score, title, page URL and a code) across Android parcels.
 * The parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RankingInfo implements Parcelable {

  private int position;
  private String score;
  private String title;
  private String rank_page_url;
  /**
   * Has no accessor; it only travels through the parcel constructor and writeToParcel.
   */
  private String rank_code;

  /**
   * Reads an int, then four strings. Adding or reordering a field here without the same change in
   * writeToParcel shifts every later read.
   */
  protected RankingInfo(Parcel in) {
    position = in.readInt();
    score = in.readString();
    title = in.readString();
    rank_page_url = in.readString();
    rank_code = in.readString();
  }

  /**
   * Lets Android rebuild instances and arrays from a parcel. This is the only shown way to get an
   * instance, because the sole constructor is protected.
   */
  public static final Creator<RankingInfo> CREATOR = new Creator<RankingInfo>() {
    @Override
    public RankingInfo createFromParcel(Parcel in) {
      return new RankingInfo(in);
    }

    @Override
    public RankingInfo[] newArray(int size) {
      return new RankingInfo[size];
    }
  };

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public String getScore() {
    return score;
  }

  public void setScore(String score) {
    this.score = score;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getRank_page_url() {
    return rank_page_url;
  }

  public void setRank_page_url(String rank_page_url) {
    this.rank_page_url = rank_page_url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(position);
    dest.writeString(score);
    dest.writeString(title);
    dest.writeString(rank_page_url);
    dest.writeString(rank_code);
  }
}
