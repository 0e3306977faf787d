/*
 * Keeps snapshots of a feed list, for one owner and channel, as JSON rows in the app database,
 * each keyed by a time index. It also keeps the rows seen in this session in a list sorted newest
 * first. saveHistory places each new snapshot just below the oldest index held, or at the current
 * time after a reset. loadHistory queries the database using that same oldest index as its bound.
 * The caller is told whether live snapshots exist and whether more should be loaded. Database work
 * runs on the background executor, while the list is guarded by the instance lock.
 */
package com.lanreza.starhalo.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.FeedListHistory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedListHistoryHelper {
  private String ownerId;
  private String channel;
  private Context appContext;

  private Gson gson;
  private List<FeedListHistory> histories = new ArrayList<>();

  public FeedListHistoryHelper(Context context, String ownerId, String channel) {
    this.ownerId = ownerId;
    this.channel = channel;
    this.appContext = context;
    this.gson = new Gson();
  }

  public void saveHistory(Object obj, boolean useListTopTime) {
    if (obj == null) {
      return;
    }
    long timeIndex;
    // A reset clears the list so the index becomes the current time. Otherwise each page goes one
    // below the oldest, e.g. oldest 1000 gives 999, so index order follows page order.
    if (useListTopTime) {
      clearList();
      timeIndex = getLastTimeIndex();
    } else {
      timeIndex = getLastTimeIndex() - 1;
    }
    insertHistory(obj, timeIndex);
  }

  public void saveHistoryNow(Object obj) {
    if (obj == null) {
      return;
    }
    // Uses the current time without clearing the list, so this snapshot sorts above everything
    // already held.
    long timeIndex = System.currentTimeMillis();
    insertHistory(obj, timeIndex);
  }

  /**
   * Callers must subclass with a concrete type argument, because queryLastHistory reads T from the
   * subclass's generic superclass. A raw subclass makes that cast fail, and obj is delivered as
   * null.
   */
  public abstract static class LoadCallback<T> {
    public abstract void onLoaded(T obj, boolean hasNewer, boolean needLoadMore, long bestTimeIndex);
  }

  public <T> void loadHistory(LoadCallback<T> callback, boolean isReload) {
    if (isReload) {
      clearList();
    }
    ExecutorHolder.BackgroundExecutor.submit(
        () -> queryLastHistory(callback));
  }

  private void queryLastHistory(LoadCallback callback) {
    FeedListHistory entity = null;
    try {
      entity = AppDatabase.getInstance(appContext).feedListHistoryDao().loadLastFeedHistory(ownerId, channel, getLastTimeIndex());
    } catch (Exception ignored) {
    }

    // This is read before the queried row is added, so needLoadMore is true only when the list
    // held no history row before this load.
    boolean initHasHistory = hasHistoryData();

    Object obj = null;
    long bestTimeIndex = -1;
    if (entity != null) {
      bestTimeIndex = entity.getTimeIndex();
      addToList(entity);
      try {
        Type clazzType = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        obj = gson.fromJson(entity.getJson(), clazzType);
      } catch (Exception e) {
        Logger.logError("FeedListHistoryHelper", "run: " + e.getMessage());
      }
    }
    boolean needLoadMore = !initHasHistory;
    Object finalObj = obj;
    long finalBestTimeIndex = bestTimeIndex;
    // hasLiveData is evaluated when the deferred task runs, not at query time.
    ExecutorHolder.BackgroundExecutor.executeDeferred(() -> dispatchHistory(callback, finalObj, needLoadMore, finalBestTimeIndex));
  }

  private void dispatchHistory(LoadCallback callback, Object finalObj,
      boolean needLoadMore, long finalBestTimeIndex) {
    callback.onLoaded(finalObj, hasLiveData(), needLoadMore, finalBestTimeIndex);
  }

  /**
   * Overwrites the stored row at an existing index and leaves the in-memory list as it is.
   */
  public void updateHistoryAt(Object obj, long timeIndex) {
    ExecutorHolder.BackgroundExecutor.submit(
        () -> updateHistory(obj, timeIndex)
    );
  }

  private void updateHistory(Object obj, long timeIndex) {
    String json = gson.toJson(obj);
    FeedListHistory entity = new FeedListHistory(timeIndex, ownerId, json, channel);
    try {
      AppDatabase.getInstance(appContext)
          .feedListHistoryDao().insertOrUpdate(entity);
    } catch (Exception e) {
      EventLogger.event("debug").addParam("action_type", "db_history_update")
          .addParam("reason", e.getMessage())
          .report();
    }
  }

  private void insertHistory(Object object, long timeIndex) {
    ExecutorHolder.BackgroundExecutor.submit(() -> insertHistoryAndPurge(object, timeIndex));
  }

  /**
   * Shared by every instance. The first insert in the process purges rows older than 2,592,000,000
   * ms (30 × 24 × 3600 × 1000). The flag is set before the attempt, so a failed purge is not
   * retried.
   */
  private static boolean expiredCleared = false;

  private void insertHistoryAndPurge(Object object, long timeIndex) {
    if (!expiredCleared) {
      expiredCleared = true;
      try {
        // drop entries older than 30 days
        AppDatabase.getInstance(appContext)
            .feedListHistoryDao().deleteHistoryByTimeIndex(System.currentTimeMillis() - 2592000000L);
      } catch (Exception ignore) {}
    }

    String json = gson.toJson(object);
    FeedListHistory entity = new FeedListHistory(timeIndex, ownerId, json, channel);
    // Rows saved in this session are marked as not history, which is what hasLiveData looks for.
    entity.setHistoryData(false);
    addToList(entity);
    try {
      AppDatabase.getInstance(appContext)
          .feedListHistoryDao().insertOrUpdate(entity);
    } catch (Exception e) {
      EventLogger.event("debug").addParam("action_type", "db_history_insert")
          .addParam("reason", e.getMessage())
          .report();
    }
  }

  private Comparator<FeedListHistory> timeComparator = (o1, o2) -> compareByTimeDesc(o1, o2);

  private synchronized void addToList(FeedListHistory entity) {
    if (entity == null) {
      return;
    }
    histories.add(entity);
    Collections.sort(histories, timeComparator);
  }

  private static int compareByTimeDesc(FeedListHistory o1, FeedListHistory o2) {
    return Long.compare(o2.getTimeIndex(), o1.getTimeIndex());
  }

  private synchronized void clearList() {
    histories.clear();
  }

  /**
   * The list is sorted newest first, so the last element holds the oldest index. An empty list
   * falls back to the current time.
   */
  private synchronized long getLastTimeIndex() {
    if (histories.isEmpty()) {
      return System.currentTimeMillis();
    }
    FeedListHistory last = histories.get(histories.size() - 1);
    return last.getTimeIndex();
  }

  private boolean hasLiveData() {
    synchronized (this) {
      if (histories.isEmpty()) {
        return false;
      }
      for (FeedListHistory obj : histories) {
        if (!obj.isHistoryData()) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean hasHistoryData() {
    synchronized (this) {
      if (histories.isEmpty()) {
        return false;
      }
      // The scan starts from the oldest end, where rows loaded from the database sit below the
      // ones saved this session.
      for (int i = histories.size() - 1; i >= 0; --i) {
        FeedListHistory obj = histories.get(i);
        if (obj.isHistoryData()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Reports whether the oldest entry held came from stored history.
   */
  public synchronized boolean isLastHistoryData() {
    if (histories.isEmpty()) {
      return false;
    }
    FeedListHistory last = histories.get(histories.size() - 1);
    return last.isHistoryData();
  }
}
