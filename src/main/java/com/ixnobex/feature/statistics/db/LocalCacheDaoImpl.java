/*
 * Implements the cache DAO directly over Room's database object. The constructor prepares an
 * insert adapter, a delete-by-key adapter and a shared delete-up-to statement. Each write method
 * wraps its work in begin, setTransactionSuccessful and end, so an exception rolls the work back.
 * queryFirst reads through a cursor and releases both the cursor and the query in finally.
 */
package com.ixnobex.feature.statistics.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public class LocalCacheDaoImpl implements LocalCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLocalCache;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalCache;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

  public LocalCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalCache = new EntityInsertionAdapter<LocalCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LocalCache`(`time_index`,`data_json`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalCache value) {
        // Column 1 is the key; a null payload is bound explicitly as SQL NULL rather than passed
        // to bindString.
        stmt.bindLong(1, value.getTimeIndex());
        if (value.getDataJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDataJson());
        }
      }
    };
    this.__deletionAdapterOfLocalCache = new EntityDeletionOrUpdateAdapter<LocalCache>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LocalCache` WHERE `time_index` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalCache value) {
        // Only the key is bound, so deletion matches by time index alone and ignores the payload.
        stmt.bindLong(1, value.getTimeIndex());
      }
    };
    this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LocalCache WHERE time_index <= ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(LocalCache item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalCache.insert(item);
      // Marking success before endTransaction commits the insert; if insert throws, this step is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LocalCache item) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalCache.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteBefore(long timeIndex) {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, timeIndex);
      // Returns the number of deleted rows. For example, with keys 5, 8 and 12 stored,
      // deleteBefore(8) removes two rows and returns 2.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBefore.release(_stmt);
    }
  }

  @Override
  public LocalCache queryFirst() {
    final String _sql = "SELECT * FROM LocalCache ORDER BY time_index ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimeIndex = _cursor.getColumnIndexOrThrow("time_index");
      final int _cursorIndexOfDataJson = _cursor.getColumnIndexOrThrow("data_json");
      final LocalCache _result;
      // An empty table leaves the cursor with no first row, so null is returned.
      if(_cursor.moveToFirst()) {
        _result = new LocalCache();
        _result.setTimeIndex(_cursor.getLong(_cursorIndexOfTimeIndex));
        _result.setDataJson(_cursor.getString(_cursorIndexOfDataJson));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
