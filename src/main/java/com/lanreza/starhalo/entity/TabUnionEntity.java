/*
 * Models a named tab group with child tabs and a language list. It is filled from JSON through
 * Gson's SerializedName keys and passed between Android components as a Parcelable.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TabUnionEntity implements Parcelable {
  @SerializedName("name")
  private String name;
  @SerializedName("children") private List<TabChildEntity> children;
  @SerializedName("lan") private List<String> lan;

  /**
   * Allows building an instance without a parcel, either by Gson or by hand.
   */
  public TabUnionEntity() {
  }

  /**
   * Reads name, children and then languages, the same order writeToParcel uses. Children come back
   * through TabChildEntity.CREATOR, so that class's parcel layout must stay in step too.
   */
  protected TabUnionEntity(Parcel in) {
    name = in.readString();
    children = in.createTypedArrayList(TabChildEntity.CREATOR);
    lan = in.createStringArrayList();
  }

  public static final Creator<TabUnionEntity> CREATOR = new Creator<TabUnionEntity>() {
    @Override
    public TabUnionEntity createFromParcel(Parcel in) {
      return new TabUnionEntity(in);
    }

    @Override
    public TabUnionEntity[] newArray(int size) {
      return new TabUnionEntity[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  /**
   * A null children or lan list is written as a null marker and comes back null, not empty.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeTypedList(children);
    dest.writeStringList(lan);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<TabChildEntity> getChildren() {
    return children;
  }

  public void setChildren(List<TabChildEntity> children) {
    this.children = children;
  }

  public List<String> getLan() {
    return lan;
  }

  public void setLan(List<String> lan) {
    this.lan = lan;
  }
}
