/*
 * Describes a tag category: an icon, new and hot flags, two colour strings, a plain list of tag
 * names and a list of full TagChildEntity objects. writeToParcel and the parcel constructor use
 * the same field order. The nested tag objects go through TagChildEntity's own CREATOR, so a
 * layout change there affects this class too. The only constructor reads from a parcel.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TagEntity implements Parcelable {
  private String cate1;
  private String icon;
  private int isnew;
  private int ishot;
  private String color1;
  private String color2;
  private List<String> tags;
  private List<TagChildEntity> ntags;

  /**
   * Reads two strings, two ints and two strings, then the string list and the typed list. A null
   * list was written as a marker and reads back as null.
   */
  protected TagEntity(Parcel in) {
    cate1 = in.readString();
    icon = in.readString();
    isnew = in.readInt();
    ishot = in.readInt();
    color1 = in.readString();
    color2 = in.readString();
    tags = in.createStringArrayList();
    ntags = in.createTypedArrayList(TagChildEntity.CREATOR);
  }

  public static final Creator<TagEntity> CREATOR = new Creator<TagEntity>() {
    @Override
    public TagEntity createFromParcel(Parcel in) {
      return new TagEntity(in);
    }

    @Override
    public TagEntity[] newArray(int size) {
      return new TagEntity[size];
    }
  };

  public String getCate1() {
    return cate1;
  }

  public void setCate1(String cate1) {
    this.cate1 = cate1;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public int getIsnew() {
    return isnew;
  }

  public void setIsnew(int isnew) {
    this.isnew = isnew;
  }

  public int getIshot() {
    return ishot;
  }

  public void setIshot(int ishot) {
    this.ishot = ishot;
  }

  public String getColor1() {
    return color1;
  }

  public void setColor1(String color1) {
    this.color1 = color1;
  }

  public String getColor2() {
    return color2;
  }

  public void setColor2(String color2) {
    this.color2 = color2;
  }

  /**
   * Only the getter carries the deprecation mark; setTags and the parcel code still handle the
   * list.
   */
  @Deprecated
  public List<String> getTags() {
    return tags;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public List<TagChildEntity> getNtags() {
    return ntags;
  }

  public void setNtags(List<TagChildEntity> ntags) {
    this.ntags = ntags;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(cate1);
    dest.writeString(icon);
    dest.writeInt(isnew);
    dest.writeInt(ishot);
    dest.writeString(color1);
    dest.writeString(color2);
    dest.writeStringList(tags);
    dest.writeTypedList(ntags);
  }
}
