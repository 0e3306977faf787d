/*
 * Carries out FeedListHistoryDao's four operations on a Room database with the SQL written out: an
 * insert-or-replace adapter for whole pages, one parameterised select for the newest earlier page,
 * and two reusable delete statements. Each write first calls assertNotSuspendingTransaction and
 * then runs in its own begin, mark-successful, end transaction. The read runs outside a
 * transaction and turns at most one cursor row into a FeedListHistory. The constructor builds the
 * adapter and shared statements once from the same database, and every call reuses them.
 */
package com.lanreza.starhalo.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FeedListHistoryDao_Impl implements FeedListHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FeedListHistory> __insertionAdapterOfFeedListHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryByTimeIndex;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryByString;

  public FeedListHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedListHistory = new EntityInsertionAdapter<FeedListHistory>(__db) {
      @Override
      public String createQuery() {
        // With REPLACE, a page whose time_index is already stored overwrites that row instead of
        // failing; historyData has no column here, so it is never written.
        return "INSERT OR REPLACE INTO `FeedListHistory` (`time_index`,`api_key`,`json`,`lang`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedListHistory value) {
        stmt.bindLong(1, value.getTimeIndex());
        // A null string is bound with bindNull, so each of placeholders 2 to 4 is always set, in
        // the column order of the query above.
        if (value.getApiKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApiKey());
        }
        if (value.getJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJson());
        }
        if (value.getLang() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLang());
        }
      }
    };
    // Compiled once and handed out by acquire and release around each call of
    // deleteHistoryByTimeIndex.
    this.__preparedStmtOfDeleteHistoryByTimeIndex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM FeedListHistory WHERE time_index < ?";
      }
    };
    this.__preparedStmtOfDeleteHistoryByString = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM FeedListHistory WHERE json LIKE ?";
      }
    };
  }

  @Override
  public void insertOrUpdate(final FeedListHistory entity) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeedListHistory.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FeedListHistory loadLastFeedHistory(final String apiKey, final String lang, final long timeIndex) {
    final String _sql = "SELECT * FROM FeedListHistory WHERE api_key = ? AND lang = ? AND time_index < ? ORDER BY time_index DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // A null apiKey or lang binds NULL, and "api_key = NULL" is never true in SQL, so such a call
    // always finds no row and returns null.
    if (apiKey == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, apiKey);
    }
    if (lang == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, lang);
    }
    _statement.bindLong(3, timeIndex);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "time_index");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
      final FeedListHistory _result;
      // Only the first row is read: with DESC order and LIMIT 1 it is the largest time_index below
      // the argument. For example, pages at 100, 200 and 300 with timeIndex 300 give the page at
      // 200. No match gives null. A row built here keeps historyData true from the entity's
      // default.
      if(_cursor.moveToFirst()) {
        _result = new FeedListHistory(_cursor.getLong(_cursorIndexOfTimeIndex), _cursor.getString(_cursorIndexOfApiKey),
            _cursor.getString(_cursorIndexOfJson), _cursor.getString(_cursorIndexOfLang));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing in finally returns the cursor and the pooled query even when reading
      // a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteHistoryByTimeIndex(final long timeIndex) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens, and it is released only
    // after endTransaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryByTimeIndex.acquire();
    _stmt.bindLong(1, timeIndex);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHistoryByTimeIndex.release(_stmt);
    }
  }

  @Override
  public void deleteHistoryByString(final String pattern) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryByString.acquire();
    // The caller supplies the % or _ wildcards inside the pattern. A null pattern binds NULL, and
    // LIKE NULL matches no row, so nothing is deleted.
    if (pattern == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, pattern);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHistoryByString.release(_stmt);
    }
  }
}
