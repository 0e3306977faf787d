/*
 * Parcelable, cloneable model of one sticker pack: identifying and publisher fields, optional
 * store links, the sticker list and a published flag. setStickers keeps totalSize equal to the sum
 * of the stickers' sizes. clone relies on setStickers, so a copied pack carries its own sticker
 * copies with a matching total.
 */
package com.lanreza.starhalo.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StickerPack implements Parcelable, Cloneable {

  /**
   * Set only by the constructors; the metadata cursor returns them as the publisher email,
   * publisher website, privacy policy and license columns.
   */
  final String publisherEmail;
  final String publisherWebsite;
  final String privacyPolicyWebsite;
  final String licenseWebsite;

  String identifier;
  String name;
  String publisher;

  String trayIconFile;
  String iosAppLink;
  private List<Sticker> stickers;
  /**
   * Sum of Sticker.size over stickers; recomputed only in setStickers and otherwise carried
   * unchanged through parceling.
   */
  private long totalSize;
  String playStoreLink;
  private boolean published;

  StickerPack(String identifier, String name, String publisher, String trayIconFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseWebsite) {
    this.identifier = identifier;
    this.name = name;
    this.publisher = publisher;
    this.trayIconFile = trayIconFile;
    this.publisherEmail = publisherEmail;
    this.publisherWebsite = publisherWebsite;
    this.privacyPolicyWebsite = privacyPolicyWebsite;
    this.licenseWebsite = licenseWebsite;
  }

  void setPublished(boolean pub) {
    published = pub;
  }

  /**
   * Field order must mirror writeToParcel exactly, including the single trailing byte that encodes
   * published as 1 or 0.
   */
  protected StickerPack(Parcel in) {
    identifier = in.readString();
    name = in.readString();
    publisher = in.readString();
    trayIconFile = in.readString();
    publisherEmail = in.readString();
    publisherWebsite = in.readString();
    privacyPolicyWebsite = in.readString();
    licenseWebsite = in.readString();
    iosAppLink = in.readString();
    stickers = in.createTypedArrayList(Sticker.CREATOR);
    totalSize = in.readLong();
    playStoreLink = in.readString();
    published = in.readByte() != 0;
  }

  /**
   * Recomputes totalSize from zero, so stickers of 100 and 250 bytes give 350; the list must be
   * non-null because it is iterated directly.
   */
  void setStickers(List<Sticker> stickers) {
    this.stickers = stickers;
    totalSize = 0;
    for (Sticker sticker : stickers) {
      totalSize += sticker.size;
    }
  }

  public void setPlayStoreLink(String playStoreLink) {
    this.playStoreLink = playStoreLink;
  }

  public void setIosAppLink(String iosAppLink) {
    this.iosAppLink = iosAppLink;
  }

  public List<Sticker> getStickers() {
    return stickers;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getName() {
    return this.name;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(identifier);
    dest.writeString(name);
    dest.writeString(publisher);
    dest.writeString(trayIconFile);
    dest.writeString(publisherEmail);
    dest.writeString(publisherWebsite);
    dest.writeString(privacyPolicyWebsite);
    dest.writeString(licenseWebsite);
    dest.writeString(iosAppLink);
    dest.writeTypedList(stickers);
    dest.writeLong(totalSize);
    dest.writeString(playStoreLink);
    dest.writeByte((byte) (published ? 1 : 0));
  }

  public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
    @Override
    public StickerPack createFromParcel(Parcel in) {
      return new StickerPack(in);
    }

    @Override
    public StickerPack[] newArray(int size) {
      return new StickerPack[size];
    }
  };

  /**
   * Object.clone copies fields shallowly, so the sticker list is rebuilt from per-sticker clones
   * and set through setStickers, which also recomputes totalSize; string fields stay shared with
   * the source.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    StickerPack pack = (StickerPack) super.clone();

    List<Sticker> stickers = new ArrayList<>();
    for (Sticker sticker : pack.getStickers()) {
      stickers.add((Sticker) sticker.clone());
    }

    pack.setStickers(stickers);

    return pack;
  }
}
