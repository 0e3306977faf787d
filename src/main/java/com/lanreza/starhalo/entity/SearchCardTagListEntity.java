/*
 * Wraps a titled list of topics as one row of the search-all list. getSearchType always returns
 * S_TYPE_TAG_LIST, so the row's type is fixed by the class rather than passed in, unlike
 * SearchCardListEntity.
 */
package com.lanreza.starhalo.entity;

import java.util.List;

/**
 * A card of topic results in the search-all list.
 */
public class SearchCardTagListEntity implements ISearchItemType {
    private final List<TagChildEntity> list;
    private final String title;

    public SearchCardTagListEntity(List<TagChildEntity> list, String title) {
        this.list = list;
        this.title = title;
    }

    public List<TagChildEntity> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSearchType() {
        return S_TYPE_TAG_LIST;
    }
}
