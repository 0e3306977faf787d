package com.lanreza.starhalo.entity;

import java.util.List;

/**
 * A card of image or moment results in the search-all list; searchType is S_TYPE_IMAGE_LIST or
 * S_TYPE_MOMENT_LIST.
 */
public class SearchCardListEntity implements ISearchItemType {
    private final List<VideoEntity> list;
    private final int searchType;
    private final String title;

    public SearchCardListEntity(List<VideoEntity> list, int searchType, String title) {
        this.list = list;
        this.searchType = searchType;
        this.title = title;
    }

    public List<VideoEntity> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSearchType() {
        return searchType;
    }
}
