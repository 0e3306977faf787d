/*
 * Keeps two recent-search lists in shared preferences through SpUtils. Plain keyword strings go
 * under a fixed key. Tag entries (tag, taghash, tag_en) go under a key suffixed with the k_lan
 * header, so each header value keeps its own list. Every write reads the current list, edits it in
 * memory and rewrites the whole JSON array. Reads parse the array back and return an empty list
 * when nothing is stored or parsing fails. Both insert methods move an existing match to the front
 * and keep at most six entries.
 */
package com.lanreza.starhalo.ui.tag;

import android.text.TextUtils;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.util.GsonUtils;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.utils.JsonUtils;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHistoryHelper {

    /**
     * 插入历史搜索key
     */
    public static void insertTagHistory(String word, String wordHash, String wordEn) {
        // Starts from the stored list, so an unreadable value is replaced by a list holding only
        // the new entry.
        List<TagChildEntity> list = getTagHistory();
        try {
            // Removing inside the for-each loop works only because of the break that follows;
            // continuing the loop after a removal would throw ConcurrentModificationException.
            for (TagChildEntity history : list) {
                if (history.getTag().equals(word)) {
                    list.remove(history); // 移除，放到最前面
                    break;
                }
            }
            // With six entries and a new word, the last entry is dropped and the new one is added,
            // leaving six. A word already present was removed above, leaving five, so nothing else
            // is dropped.
            if (list.size() >= 6) {
                list.remove(list.size() - 1); // 历史搜索key只保留6个,移除最后一个
            }
            TagChildEntity historyBean = new TagChildEntity();
            historyBean.setTag(word);
            historyBean.setTaghash(wordHash);
            historyBean.setTag_en(wordEn);
            list.add(0, historyBean); // 插入到第一个位置

            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                // Each entity is stored as a JSON string element, not a nested object;
                // getTagHistory depends on this when it casts each element to String.
                array.put(GsonUtils.toJson(list.get(i)));
            }

            // The key includes the current k_lan header, so a different header value reads and
            // writes a separate list.
            SpUtils.putString("search_key" + HeaderMap.getInstance().getHeader("k_lan"), array.toString());

        } catch (Exception e) {
            Logger.logError("SearchHistoryHelper", "插入历史搜索key时,json解析出错,原因:" + e.getMessage());
        }
    }

    /**
     * 插入历史搜索key
     */
    public static void insertHistory(String keyword) {
        // Entries are matched by exact equality here, while SearchAssociateFragment filters them
        // by substring.
        List<String> list = getHistory();
        try {
            for (String history : list) {
                if (history.equals(keyword)) {
                    list.remove(history); // 移除，放到最前面
                    break;
                }
            }
            if (list.size() >= 6) {
                list.remove(list.size() - 1); // 历史搜索key只保留6个,移除最后一个
            }
            list.add(0, keyword); // 插入到第一个位置

            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i));
            }
            SpUtils.putString("search_history_key", array.toString());

        } catch (Exception e) {
            Logger.logError("SearchHistoryHelper", "插入历史搜索key时,json解析出错,原因:" + e.getMessage());
        }
    }

    /**
     * 获取历史搜索key
     */
    public static List<TagChildEntity> getTagHistory() {

        String history = SpUtils.getString("search_key" + HeaderMap.getInstance().getHeader("k_lan"), "");
        List<TagChildEntity> list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(history)) {
                JSONArray array = JsonUtils.parseArray(history);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // The cast and parse expect the string-per-element format written by
                        // insertTagHistory; any other element type ends the loop in the catch,
                        // returning only the entries parsed so far.
                        JSONObject obj = JsonUtils.parseObject((String) array.get(i));
                        TagChildEntity bean = new TagChildEntity();
                        bean.setTag(JsonUtils.getString(obj, "tag"));
                        bean.setTaghash(JsonUtils.getString(obj, "taghash"));
                        bean.setTag_en(JsonUtils.getString(obj, "tag_en"));
                        list.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("SearchHistoryHelper", "获取历史搜索key时,json解析出错,原因:" + e.getMessage());
        }
        return list;
    }

    /**
     * 获取历史搜索key
     */
    public static List<String> getHistory() {

        String history = SpUtils.getString("search_history_key", "");
        List<String> list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(history)) {
                JSONArray array = JsonUtils.parseArray(history);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // A non-string element throws in the cast, and the entries read before it
                        // are returned.
                        list.add((String) array.get(i));
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("SearchHistoryHelper", "获取历史搜索key时,json解析出错,原因:" + e.getMessage());
        }
        return list;
    }

    /**
     * 清空历史搜索key
     */
    public static void clearHistory() {
        // An empty string makes getHistory skip parsing and return an empty list.
        SpUtils.putString("search_history_key", "");
    }

    /**
     * Removes only the first exact match and rewrites the list; a keyword that is not stored
     * rewrites the list unchanged.
     */
    public static void removeHistory(String keyword) {
        List<String> list = getHistory();

        try {
            for (String history : list) {
                if (history.equals(keyword)) {
                    list.remove(history);
                    break;
                }
            }

            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i));
            }
            SpUtils.putString("search_history_key", array.toString());

        } catch (Exception e) {
            Logger.logError("SearchHistoryHelper", "删除历史搜索key时,json解析出错,原因:" + e.getMessage());
        }
    }
}
