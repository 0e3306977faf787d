/*
 * Sticker entry holding an identifier (matched as a file name by StickerContentProvider), an emoji
 * list and a file size; it can be parceled and cloned.
 */
package com.lanreza.starhalo.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Sticker implements Parcelable, Cloneable {

  String identifier;
  List<String> emojis;
  long size;

  public Sticker(String identifier, List<String> emojis) {
    this.identifier = identifier;
    this.emojis = emojis;
  }

  /**
   * Reads fields in the same order writeToParcel writes them (identifier, emojis, size); changing
   * one order without the other breaks unparceling.
   */
  protected Sticker(Parcel in) {
    identifier = in.readString();
    emojis = in.createStringArrayList();
    size = in.readLong();
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setSize(long fileSize) {
    size = fileSize;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(identifier);
    dest.writeStringList(emojis);
    dest.writeLong(size);
  }

  public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
    @Override
    public Sticker createFromParcel(Parcel in) {
      return new Sticker(in);
    }

    @Override
    public Sticker[] newArray(int size) {
      return new Sticker[size];
    }
  };

  /**
   * Object.clone copies fields shallowly, so the copy shares the same emojis list with the source.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
