/*
 * Runs JsonCacheDao's insert, delete and lookup against a Room database with explicit SQL. Writes
 * go through an insertion adapter and a deletion adapter that the constructor builds once, and
 * each write call is wrapped in its own transaction. The lookup binds the int key, reads at most
 * one row, and closes its cursor before returning.
 */
package com.lanreza.starhalo.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class JsonCacheDao_Impl implements JsonCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<JsonCache> __insertionAdapterOfJsonCache;

  private final EntityDeletionOrUpdateAdapter<JsonCache> __deletionAdapterOfJsonCache;

  public JsonCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJsonCache = new EntityInsertionAdapter<JsonCache>(__db) {
      @Override
      public String createQuery() {
        // With REPLACE, inserting an existing keyHashCode overwrites that row's key and json
        // instead of failing.
        return "INSERT OR REPLACE INTO `JsonCache` (`keyHashCode`,`key`,`json`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsonCache value) {
        stmt.bindLong(1, value.getKeyHashCode());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJson());
        }
      }
    };
    this.__deletionAdapterOfJsonCache = new EntityDeletionOrUpdateAdapter<JsonCache>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on keyHashCode alone, so the key and json of the passed entity play no
        // part. An entity with another key string but the same keyHashCode removes the stored row.
        return "DELETE FROM `JsonCache` WHERE `keyHashCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JsonCache value) {
        stmt.bindLong(1, value.getKeyHashCode());
      }
    };
  }

  @Override
  public void insertOrUpdate(final JsonCache entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfJsonCache.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final JsonCache entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the delete for this one entity; when no row has that keyHashCode, nothing is
      // removed.
      __deletionAdapterOfJsonCache.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public JsonCache loadBykeyHashCode(final int keyHashCode) {
    final String _sql = "SELECT * FROM JsonCache WHERE keyHashCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, keyHashCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKeyHashCode = CursorUtil.getColumnIndexOrThrow(_cursor, "keyHashCode");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final JsonCache _result;
      // keyHashCode is the primary key, so at most one row can match. No match returns null, so a
      // caller must check for null before reading json.
      if(_cursor.moveToFirst()) {
        _result = new JsonCache(_cursor.getInt(_cursorIndexOfKeyHashCode), _cursor.getString(_cursorIndexOfKey),
            _cursor.getString(_cursorIndexOfJson));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing in finally happens even if a column lookup throws, so the cursor and
      // the pooled query are never left open.
      _cursor.close();
      _statement.release();
    }
  }
}
