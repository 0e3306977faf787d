/*
 * Fetches search result pages for one keyword and search type and turns each response into the
 * flat list the list view shows. setLoading sends a SearchRequest with the current page number,
 * the mapped type and the categories already received. On success it picks the response lists for
 * the type, wraps mixed-search categories into card items placed at server-given positions,
 * advances the page and hands the list to the view. Page number and received categories persist
 * between calls and are reset on refresh; responses that arrive after the view is destroyed are
 * dropped.
 */
package com.lanreza.starhalo.ui.tag;

import android.text.TextUtils;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.view.ListDataView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.api.SearchRequest;
import com.lanreza.starhalo.entity.ISearchItemType;
import com.lanreza.starhalo.entity.SearchCardListEntity;
import com.lanreza.starhalo.entity.SearchCardTagListEntity;
import com.lanreza.starhalo.entity.SearchCardUserListEntity;
import com.lanreza.starhalo.entity.SearchDataEntity;
import com.lanreza.starhalo.entity.VideoEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchPageLoader extends SearchItemPresenter {

    /**
     * The next page to request; it is set to 1 on refresh and afterwards follows the server's next
     * value.
     */
    private int pageIndex;
    /**
     * Category codes seen in responses since the last refresh, sent back joined with commas on
     * each request.
     */
    private Set<Integer> loadedTypes = new HashSet<>();

    /**
     * One of the codes 0 to 5 listed in setLoading; SearchFragment passes 0, 1, 4 or 5.
     */
    private int searchType;

    public SearchPageLoader(ListDataView<ISearchItemType> view, int searchType, String keyword) {
        super(view, keyword);
        this.searchType = searchType;
    }

    @Override
    public void setLoading(final boolean refresh) {
        if (refresh) {
            // Reset before the request is built, so a refresh asks for page 1 with an empty
            // loaded-types string.
            pageIndex = 1;
            loadedTypes.clear();
        }
        SearchRequest.create(keyword, pageIndex, mapSearchType(), joinLoadedTypes(), null, null, new NetworkRequest2.ResponseCallback<BaseRequestEntity<SearchDataEntity>>() {
            @Override
            public void onSuccess(BaseRequestEntity<SearchDataEntity> response, Object tag, boolean isCache) {
                if (view.isDestroyed2())
                    return;

                // An unsuccessful response is handled the same way as a network error.
                if (response.isSuccess()) {
                    SearchDataEntity data = response.getData();
                    List<ISearchItemType> showList = new ArrayList<>();
                    String abTag = response.getAbtag();
                    if (data != null) {
                        // 0 = all, 1 = video, 2 = moment, 3 = picture, 4 = tag, 5 = user
                        switch (searchType) {
                            // Videos form the base list in server order. Each card is then
                            // inserted at its index in the order moment, picture, tag, user, so
                            // later inserts shift earlier cards. With 10 videos, moment index 3
                            // and picture index 3, the picture card ends up at 3 and the moment
                            // card at 4.
                            case 0: {
                                if (data.getVideo_data() != null) {
                                    loadedTypes.add(1);
                                    fillAbTags(abTag, data.getVideo_data());
                                    showList.addAll(data.getVideo_data());
                                }
                                if (data.getMoment_data() != null) {
                                    loadedTypes.add(2);
                                    fillAbTags(abTag, data.getMoment_data());
                                    insertItem(showList, new SearchCardListEntity(data.getMoment_data(),
                                            ISearchItemType.S_TYPE_MOMENT_LIST, String.format("%s_%s",
                                            view.getContext().getString(R.string.moment), keyword)), data.getMoment_index());
                                }
                                if (data.getPicture_data() != null) {
                                    loadedTypes.add(3);
                                    fillAbTags(abTag, data.getPicture_data());
                                    insertItem(showList, new SearchCardListEntity(data.getPicture_data(),
                                            ISearchItemType.S_TYPE_IMAGE_LIST, String.format("%s_%s",
                                            view.getContext().getString(R.string.image), keyword)), data.getPicture_index());
                                }
                                // Tag and user data skip fillAbTags; the user list is copied into
                                // a new ArrayList for its card.
                                if (data.getTag_data() != null) {
                                    loadedTypes.add(4);
                                    insertItem(showList, new SearchCardTagListEntity(data.getTag_data(),
                                            String.format("%s_%s", view.getContext().getString(R.string.tag), keyword)), data.getTag_index());
                                }
                                if (data.getUser_data() != null) {
                                    loadedTypes.add(5);
                                    insertItem(showList, new SearchCardUserListEntity(new ArrayList<>(data.getUser_data()),
                                            String.format("%s_%s", view.getContext().getString(R.string.user), keyword)), data.getUser_index());
                                }
                                break;
                            }
                            case 1: {
                                if (data.getVideo_data() != null) {
                                    loadedTypes.add(1);
                                    fillAbTags(abTag, data.getVideo_data());
                                    showList.addAll(data.getVideo_data());
                                }
                                break;
                            }
                            case 2: {
                                if (data.getMoment_data() != null) {
                                    loadedTypes.add(2);
                                    fillAbTags(abTag, data.getMoment_data());
                                    showList.addAll(data.getMoment_data());
                                }
                                break;
                            }
                            case 3: {
                                if (data.getPicture_data() != null) {
                                    loadedTypes.add(3);
                                    fillAbTags(abTag, data.getPicture_data());
                                    showList.addAll(data.getPicture_data());
                                }
                                break;
                            }
                            // The single-type modes add the raw items without wrapping them in
                            // cards.
                            case 4: {
                                if (data.getTag_data() != null) {
                                    loadedTypes.add(4);
                                    showList.addAll(data.getTag_data());
                                }
                                break;
                            }
                            case 5: {
                                if (data.getUser_data() != null) {
                                    loadedTypes.add(5);
                                    showList.addAll(data.getUser_data());
                                }
                                break;
                            }
                        }
                    }
                    // A next value below 1 means step on by one: page 2 with next 0 requests page
                    // 3 next. The page advances even when data is null and the list is empty.
                    pageIndex = response.getNext() >= 1 ? response.getNext() : pageIndex + 1;
                    // The third argument is true when this page produced no items.
                    view.showListPage(showList, refresh, showList.isEmpty());
                } else {
                    view.showError(null);
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                if (view.isDestroyed2())
                    return;
                view.showError(null);
            }
        }).execute();
    }

    /**
     * Joins the set without a trailing comma, in the set's iteration order; for example, {1, 4}
     * becomes 1,4, and an empty set gives an empty string.
     */
    private String joinLoadedTypes() {
        StringBuilder builder = new StringBuilder();
        for (Integer i : loadedTypes) {
            builder.append(i.intValue()).append(",");
        }
        if (builder.length() > 0) {
            return builder.substring(0, builder.length() - 1);
        }
        return "";
    }

    /**
     * Passes codes 1 to 5 through unchanged and maps anything else to 0, the mixed search.
     */
    private int mapSearchType() {
        int type = 0;
        switch (searchType) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Clamps the server index: a negative index goes to the front and one past the end is
     * appended, so with size 5 and index 9 the item lands at 5.
     */
    private void insertItem(List<ISearchItemType> list, ISearchItemType item, int index) {
        if (index < 0) {
            list.add(0, item);
        } else if (index >= list.size()) {
            list.add(item);
        } else {
            list.add(index, item);
        }
    }

    /**
     * Copies the response abTag onto entities that lack one. Because of the early returns, the
     * content check below also runs only when both abTag and the list are non-empty.
     */
    protected void fillAbTags(String abTag, List<VideoEntity> list) {
        if (TextUtils.isEmpty(abTag)) return;
        if (list == null || list.isEmpty()) return;
        for (VideoEntity entity : list) {
            if (TextUtils.isEmpty(entity.getAbTag())) {
                entity.setAbTag(abTag);
            }
            // Reports a content_exception when a video-type entity has no url or a picture-type
            // entity has no large image; && binds tighter than ||, so the two cases are checked
            // separately.
            if (VideoEntity.isAllVideoType(entity) && TextUtils.isEmpty(entity.getUrl()) || (VideoEntity.isPictureType(entity)) && TextUtils.isEmpty(entity.getImg_big())) {
                StatisticsReporter.getHost("content_exception")
                        .put("item_id", entity.getItem_id())
                        .put("item_src", entity.getUrl())
                        .put("item_fmt", entity.getImg_big())
                        .put("item_type", entity.getCtype())
                        .put("sty", "search")
                        .report();
            }
        }
    }
}
