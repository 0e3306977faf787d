/*
 * A user search hit: a UserDetailInfo rebuilt from a parcel that reports the user search-type
 * constant.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;

public class SearchUserEntity extends UserDetailInfo implements ISearchItemType{


  protected SearchUserEntity(Parcel parcel) {
    super(parcel);
  }

  @Override public int getSearchType() {
    return S_TYPE_USER;
  }
}
