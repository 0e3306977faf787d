/*
 * Wraps a titled list of users as one row of the search-all list. getSearchType always returns
 * S_TYPE_USER_LIST, so the row's type is fixed by the class rather than passed in, unlike
 * SearchCardListEntity.
 */
package com.lanreza.starhalo.entity;

import java.util.List;

/**
 * A card of user results in the search-all list.
 */
public class SearchCardUserListEntity implements ISearchItemType {
    private final List<UserDetailInfo> list;
    private final String title;

    public SearchCardUserListEntity(List<UserDetailInfo> list, String title) {
        this.list = list;
        this.title = title;
    }

    public List<UserDetailInfo> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSearchType() {
        return S_TYPE_USER_LIST;
    }
}
