/*
 * Runs ReDuplicateDao against a Room database. A reusable insert-or-replace adapter writes whole
 * lists in one transaction, a shared delete statement purges rows by time, and a paged select
 * returns item ids as strings. Each write first calls assertNotSuspendingTransaction and runs
 * inside its own transaction.
 */
package com.lanreza.starhalo.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ReDuplicateDao_Impl implements ReDuplicateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReDuplicate> __insertionAdapterOfReDuplicate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryByTime;

  public ReDuplicateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReDuplicate = new EntityInsertionAdapter<ReDuplicate>(__db) {
      @Override
      public String createQuery() {
        // An item recorded again replaces its row, so its time moves to the newer value and the
        // item sorts to the front of getItemIdsByTypeAndPage.
        return "INSERT OR REPLACE INTO `ReDuplicate` (`itemId`,`type`,`time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReDuplicate value) {
        if (value.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemId());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getTime());
      }
    };
    this.__preparedStmtOfDeleteHistoryByTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ReDuplicate WHERE time < ?";
      }
    };
  }

  @Override
  public void insertOrUpdate(final List<ReDuplicate> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction: if any row throws, endTransaction rolls back
      // the rows already written by this call.
      __insertionAdapterOfReDuplicate.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteHistoryByTime(final int time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryByTime.acquire();
    // The cutoff is compared with the seconds stored by ReDuplicate. For example, the current
    // seconds minus 86400 removes rows older than one day.
    _stmt.bindLong(1, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHistoryByTime.release(_stmt);
    }
  }

  @Override
  public List<String> getItemIdsByTypeAndPage(final int type, final int limit, final int offset) {
    final String _sql = "SELECT itemId FROM ReDuplicate WHERE type = ? ORDER BY time DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, type);
    // LIMIT and OFFSET are bound like any value. Page n of size 20 is limit 20 with offset 20 * n,
    // so offset 40 skips the 40 newest ids.
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Column 0 is the only selected column, itemId; the list is pre-sized from getCount.
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
