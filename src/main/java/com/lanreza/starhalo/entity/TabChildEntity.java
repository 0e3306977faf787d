/*
 * Carries one tab between components as a Parcelable, while the @SerializedName keys map it from
 * the server's JSON. writeToParcel writes the five strings in a fixed order, and the Parcel
 * constructor reads them back in that same order. A new field must therefore go in at the same
 * place in both, or every later field reads the wrong value.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One tab under a TabUnionEntity: its name, icon, feed api path and feed style (TabEntity.STYLE_TYPE_*),
 * or the web page it shows (h5Url).
 */
public class TabChildEntity implements Parcelable {
  @SerializedName("name") private String name;
  @SerializedName("img") private String imgPath;
  @SerializedName("api_path") private String apiPath;
  @SerializedName("style") private String style;
  @SerializedName("h5_url") private String h5Url;

  public TabChildEntity() {
  }

  /**
   * Builds a tab in code rather than from JSON; imgPath stays null, so such a tab has no icon
   * path.
   */
  public TabChildEntity(String name, String apiPath, String style, String h5Url) {
    this.name = name;
    this.apiPath = apiPath;
    this.style = style;
    this.h5Url = h5Url;
  }

  /**
   * The read order here must stay identical to writeToParcel: name, imgPath, apiPath, style,
   * h5Url.
   */
  protected TabChildEntity(Parcel in) {
    name = in.readString();
    imgPath = in.readString();
    apiPath = in.readString();
    style = in.readString();
    h5Url = in.readString();
  }

  public static final Creator<TabChildEntity> CREATOR = new Creator<TabChildEntity>() {
    @Override
    public TabChildEntity createFromParcel(Parcel in) {
      return new TabChildEntity(in);
    }

    @Override
    public TabChildEntity[] newArray(int size) {
      return new TabChildEntity[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(imgPath);
    dest.writeString(apiPath);
    dest.writeString(style);
    dest.writeString(h5Url);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getName() {
    return name;
  }

  public String getImgPath() {
    return imgPath;
  }

  public String getApiPath() {
    return apiPath;
  }

  public String getStyle() {
    return style;
  }

  public String getH5Url() {
    return h5Url;
  }
}
