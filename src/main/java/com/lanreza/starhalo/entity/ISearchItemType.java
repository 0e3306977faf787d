/*
 * Numbers the kinds of search result, 0 to 6, which each item reports through getSearchType.
 */
package com.lanreza.starhalo.entity;

public interface ISearchItemType {
    int S_TYPE_VIDEO = 0;
    int S_TYPE_IMAGE_LIST = 1;
    int S_TYPE_MOMENT_LIST = 2;
    int S_TYPE_TAG_LIST = 3;
    int S_TYPE_TAG = 4;
    int S_TYPE_USER = 5;
    int S_TYPE_USER_LIST = 6;

    int getSearchType();
}
