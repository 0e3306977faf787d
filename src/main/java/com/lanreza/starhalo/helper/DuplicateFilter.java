/*
 * Removes feed videos whose item ids were seen recently, keeping one history per type: three
 * shared instances, with types 0, 1 and 2, each hold an in-memory id set backed by a database
 * table. cleanUp is the only path that first fills the sets from the database, after pruning old
 * rows, so filtering removes nothing before it runs. filter drops known ids from the caller's list
 * and then either records the remaining items or, when nearly everything was a repeat, wipes the
 * history instead. Database work runs on background threads, and errors are only printed.
 */
package com.lanreza.starhalo.helper;

import android.text.TextUtils;

import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.ReDuplicate;
import com.lanreza.starhalo.entity.VideoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DuplicateFilter {

    public static DuplicateFilter primary = new DuplicateFilter(0);
    public static DuplicateFilter secondary = new DuplicateFilter(1);
    public static DuplicateFilter tertiary = new DuplicateFilter(2);

    private int type;
    /**
     * Synchronized because filter reads it on the caller's thread while background tasks write it;
     * loadRecentIds also locks it so its clear-and-refill is not interleaved with other calls on
     * the set.
     */
    private Set<String> recentItemIds = Collections.synchronizedSet(new HashSet<String>());

    public static void cleanUp() {
        ExecutorHolder.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The time is passed as epoch seconds cast to int; a failure here is printed and
                // the three reloads below still run.
                try {
                    // drop history older than 30 days
                    AppDatabase.getInstance(StarHaloApplication.getInstance()).reDuplicateDao().deleteHistoryByTime((int) (System.currentTimeMillis()/1000 - 2592000L));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                primary.loadRecentIds();
                secondary.loadRecentIds();
                tertiary.loadRecentIds();
            }
        });

    }

    public static DuplicateFilter getPrimary() {
        return primary;
    }

    public static DuplicateFilter getSecondary() {
        return secondary;
    }

    public static DuplicateFilter getTertiary() {
        return tertiary;
    }

    private DuplicateFilter(int type) {
        this.type = type;
    }

    private void loadRecentIds() {
        List<String> list = null;
        try {
            // Queries this filter's type with the arguments 200 and 0; on failure the list stays
            // null and the set ends up empty.
            list = AppDatabase.getInstance(StarHaloApplication.getInstance()).reDuplicateDao().getItemIdsByTypeAndPage(type, 200, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (recentItemIds) {
            recentItemIds.clear();
            if (list != null) {
                recentItemIds.addAll(list);
            }
        }
    }

    /**
     * Removes, in place, every item whose non-empty id is in the recent set; items without an id
     * always pass.
     */
    public void filter(List<VideoEntity> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int duplicateCount = 0;
        int size = items.size();
        // Walks backwards so remove(i) doesn't shift indexes that are still to be visited.
        for (int i = size - 1; i >= 0; i--) {
            VideoEntity item = items.get(i);
            if (!TextUtils.isEmpty(item.getItem_id()) && recentItemIds.contains(item.getItem_id())) {
                items.remove(i);
                duplicateCount++;
            }
        }
        // The ratio uses the size before removal: with 10 items and 8 repeats, 8/10 = 0.8 reaches
        // the threshold and the whole history is cleared, while the 2 survivors stay in the list
        // but are not recorded. With 7 repeats, 0.7 is below it and the 3 survivors are saved.
        if ((float) duplicateCount / size >= 0.8f) {
            clearHistory();
        } else {
            saveItems(items);
        }
    }

    /**
     * On a background thread, adds each non-empty id to the memory set and upserts one row per
     * item.
     */
    private void saveItems(List<VideoEntity> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ExecutorHolder.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<ReDuplicate> reDuplicateList = new ArrayList<>(items.size());
                for (VideoEntity item : items) {
                    if (TextUtils.isEmpty(item.getItem_id())) {
                        continue;
                    }
                    recentItemIds.add(item.getItem_id());
                    reDuplicateList.add(new ReDuplicate(item));
                }
                try {
                    AppDatabase.getInstance(StarHaloApplication.getInstance()).reDuplicateDao().insertOrUpdate(reDuplicateList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Once the set grows past 500 ids it is rebuilt from the database query, which
                // brings it back to that query's result.
                if (recentItemIds.size() > 500) {
                    loadRecentIds();
                }
            }
        });
    }

    /**
     * Empties the memory set and passes the current epoch seconds to the time-based delete.
     */
    private void clearHistory() {
        ExecutorHolder.runInBackground(new Runnable() {
            @Override
            public void run() {
                recentItemIds.clear();
                try {
                    AppDatabase.getInstance(StarHaloApplication.getInstance()).reDuplicateDao().deleteHistoryByTime((int) (System.currentTimeMillis()/1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
