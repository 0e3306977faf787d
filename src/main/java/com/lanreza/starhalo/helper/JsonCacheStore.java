/*
 * Caches one value of type T as JSON in the app database under a string key. Rows are both written
 * and looked up by key.hashCode(), so keys with equal hash codes address the same row. The
 * synchronous methods catch and print every exception, and loading yields null on any failure. The
 * async variants run the same calls on the background executor.
 */
package com.lanreza.starhalo.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.JsonCache;

import java.lang.reflect.Type;

public class JsonCacheStore<T> {
  private String key;

  public JsonCacheStore(String key) {
    this.key = key;
  }

  /**
   * The type is passed in because T is erased at runtime. The result is null for an empty key, a
   * null context, a missing row, empty JSON or unparsable JSON.
   */
  public T loadFromCache(Context applicationContext, Type type) {
    if (TextUtils.isEmpty(key) || applicationContext == null) {
      return null;
    }

    JsonCache entity = null;
    try {
      entity = AppDatabase.getInstance(applicationContext).jsonCacheDao().loadBykeyHashCode(key.hashCode());
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (entity == null
        || TextUtils.isEmpty(entity.getJson())) {
      return null;
    }
    Gson gson = new Gson();
    try {
      return gson.fromJson(entity.getJson(), type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void loadAsync(Context applicationContext, ResultCallback<T> resultCallback, Type type) {
    ExecutorHolder.BackgroundExecutor
        .executeThen(new ExecutorHolder.Callback<T>() {
          // The first step ignores its argument and passes the loaded value through setResult to
          // the second step, which hands it to resultCallback, null included.
          @Override
          public void onResult(T result) {
            setResult(loadFromCache(applicationContext, type));
          }
        }, new ExecutorHolder.Callback<T>() {
          @Override
          public void onResult(T result) {
            resultCallback.callback(result);
          }
        });
  }

  public void saveToCache(Context applicationContext, T dst) {
    if (dst == null) {
      return;
    }
    try {
      Gson gson = new Gson();
      String json = gson.toJson(dst);
      // A null key throws on hashCode here, and the catch below absorbs it, just as it does in
      // removeFromCache.
      JsonCache entity = new JsonCache(key.hashCode(), key, json);
      AppDatabase.getInstance(applicationContext).jsonCacheDao().insertOrUpdate(entity);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void saveToCacheUnchecked(Context applicationContext, Object dst) {
    saveToCache(applicationContext, (T) dst);
  }

  public void saveToCacheAsync(Context applicationContext, T dst) {
    if (dst == null) {
      return;
    }
    ExecutorHolder.BackgroundExecutor.submit(() -> saveToCacheUnchecked(applicationContext, dst));
  }

  public void removeFromCache(Context applicationContext) {
    try {
      // Deletion is requested with a row that has the key's hash and empty JSON.
      JsonCache jsonCache = new JsonCache(key.hashCode(), key, "");
      AppDatabase.getInstance(applicationContext).jsonCacheDao().delete(jsonCache);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void removeFromCacheSync(Context applicationContext) {
    removeFromCache(applicationContext);
  }

  public void removeFromCacheAsync(Context applicationContext) {
    ExecutorHolder.BackgroundExecutor.submit(
        () -> removeFromCacheSync(applicationContext));
  }

  public interface ResultCallback<T> {
    void callback(T obj);
  }
}
