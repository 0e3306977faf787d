/*
 * Holds one tag: its names, hashes and language, counts of pictures, videos and moments, category,
 * image, hot flag and view count. It is both a Parcelable and a tag-type search item. Two pairs of
 * fields hold the same value under different keys, tag_hash/taghash and lang/lan, and the getters
 * fall back from one to the other, so callers get whichever is filled. The parcel constructor and
 * writeToParcel must list the eighteen fields in the same order.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TagChildEntity implements Parcelable, ISearchItemType {
  private String tag;
  private String tag_hash;
  private String tag_en;
  private int picture_size;
  private int video_size;
  private int moment_size;
  private String lan;
  private String lang;
  private String taghash;
  private String tag_spell;
  private String cate_en;
  private String category;
  private String item_id;
  private String img;
  private int ishot;
  private long views;
  private String view_alias;
  private String show_info;
  /**
   * Not written to the parcel, so it reads back false after a round trip.
   */
  private boolean isCreateItem;

  public TagChildEntity() {

  }

  /**
   * The order differs from the field declarations: lang is read before taghash, and lan comes near
   * the end. This matches writeToParcel exactly, so moving a line in only one of the two methods
   * misaligns every later field.
   */
  protected TagChildEntity(Parcel in) {
    tag = in.readString();
    tag_hash = in.readString();
    tag_en = in.readString();
    picture_size = in.readInt();
    video_size = in.readInt();
    moment_size = in.readInt();
    lang = in.readString();
    taghash = in.readString();
    tag_spell = in.readString();
    cate_en = in.readString();
    category = in.readString();
    item_id = in.readString();
    img = in.readString();
    ishot = in.readInt();
    views = in.readLong();
    view_alias = in.readString();
    lan = in.readString();
    show_info = in.readString();
  }

  public static final Creator<TagChildEntity> CREATOR = new Creator<TagChildEntity>() {
    @Override
    public TagChildEntity createFromParcel(Parcel in) {
      return new TagChildEntity(in);
    }

    @Override
    public TagChildEntity[] newArray(int size) {
      return new TagChildEntity[size];
    }
  };

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * Returns tag_hash unless it is null or empty, otherwise taghash. For example, tag_hash "" with
   * taghash "x1" gives "x1". If both are empty, the result is taghash, which may be null.
   */
  public String getTag_hash() {
    if (TextUtils.isEmpty(tag_hash)) {
      return taghash;
    }

    return tag_hash;
  }

  public long getViews() {
    return views;
  }

  public void setViews(long views) {
    this.views = views;
  }

  public void setTag_hash(String tag_hash) {
    this.tag_hash = tag_hash;
  }

  public String getTag_en() {
    return tag_en;
  }

  public void setTag_en(String tag_en) {
    this.tag_en = tag_en;
  }

  public int getPicture_size() {
    return picture_size;
  }

  public void setPicture_size(int picture_size) {
    this.picture_size = picture_size;
  }

  public int getVideo_size() {
    return video_size;
  }

  public void setVideo_size(int video_size) {
    this.video_size = video_size;
  }

  public int getMoment_size() {
    return moment_size;
  }

  public void setMoment_size(int moment_size) {
    this.moment_size = moment_size;
  }

  /**
   * Does not read lan directly but goes through getLang, so a non-empty lang wins over lan.
   */
  public String getLan() {
    return getLang();
  }

  public void setLan(String lan) {
    this.lan = lan;
  }

  /**
   * Prefers lang and falls back to lan when lang is null or empty.
   */
  public String getLang() {
    if(!TextUtils.isEmpty(lang)){
      return lang;
    }
    return lan;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  /**
   * Delegates to getTag_hash, so tag_hash is returned first and taghash only as the fallback. The
   * value passed to setTaghash may therefore not be what this returns.
   */
  public String getTaghash() {
    return getTag_hash();
  }

  public void setTaghash(String taghash) {
    this.taghash = taghash;
  }

  public String getTag_spell() {
    return tag_spell;
  }

  public void setTag_spell(String tag_spell) {
    this.tag_spell = tag_spell;
  }

  /**
   * Sums the three counts as an int; for example, 3 pictures, 5 videos and 2 moments give 10. A
   * sum past Integer.MAX_VALUE wraps to a negative number.
   */
  public int getTotal() {
    return picture_size + video_size + moment_size;
  }

  public String getCate_en() {
    return cate_en;
  }

  public void setCate_en(String cate_en) {
    this.cate_en = cate_en;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getItem_id() {
    return item_id;
  }

  public void setItem_id(String item_id) {
    this.item_id = item_id;
  }

  public String getImg() {
    return img;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public int getIshot() {
    return ishot;
  }

  public void setIshot(int ishot) {
    this.ishot = ishot;
  }

  public String getView_alias() {
    return view_alias;
  }

  public void setView_alias(String view_alias) {
    this.view_alias = view_alias;
  }

  public boolean isCreateItem() {
    return isCreateItem;
  }

  public void setCreateItem(boolean createItem) {
    isCreateItem = createItem;
  }

  public String getShow_info() {
    return show_info;
  }

  public void setShow_info(String show_info) {
    this.show_info = show_info;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(tag);
    dest.writeString(tag_hash);
    dest.writeString(tag_en);
    dest.writeInt(picture_size);
    dest.writeInt(video_size);
    dest.writeInt(moment_size);
    dest.writeString(lang);
    dest.writeString(taghash);
    dest.writeString(tag_spell);
    dest.writeString(cate_en);
    dest.writeString(category);
    dest.writeString(item_id);
    dest.writeString(img);
    dest.writeInt(ishot);
    dest.writeLong(views);
    dest.writeString(view_alias);
    dest.writeString(lan);
    dest.writeString(show_info);
  }

  /**
   * Marks this as a tag entry among mixed search items.
   */
  @Override public int getSearchType() {
    return S_TYPE_TAG;
  }
}
