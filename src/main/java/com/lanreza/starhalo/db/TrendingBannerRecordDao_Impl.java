/*
 * Keeps per-banner display records (id, shown count, last update time) in TrendingBannerRecord and
 * exposes them as suspending calls. Each method hands a Callable to CoroutinesRoom.execute, which
 * suspends the caller until the Callable finishes and then resumes it with the result. The two
 * writes pass true so they run within a transaction, and the reads pass false. deleteOverdue
 * prunes records older than thirty days, while the two query methods look records up by id. The
 * insertion adapter and the shared delete statement are created once in the constructor and reused
 * by every call.
 */
package com.lanreza.starhalo.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class TrendingBannerRecordDao_Impl implements TrendingBannerRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrendingBannerRecord> __insertionAdapterOfTrendingBannerRecord;

  /**
   * Compiled once and shared across calls. In deleteOverdue, acquire and release must stay paired
   * so the statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOverdue;

  public TrendingBannerRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrendingBannerRecord = new EntityInsertionAdapter<TrendingBannerRecord>(__db) {
      @Override
      public String createQuery() {
        // When a record's key already exists, the new row replaces it, so real_show_count and
        // update_time are overwritten, not added to.
        return "INSERT OR REPLACE INTO `TrendingBannerRecord` (`id`,`real_show_count`,`update_time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrendingBannerRecord value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getRealShowCount());
        stmt.bindLong(3, value.getUpdateTime());
      }
    };
    this.__preparedStmtOfDeleteOverdue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // strftime('%s','now') gives the current Unix time in seconds, and 3600 * 24 * 30 is
        // 2,592,000 seconds. Rows whose update_time is more than thirty days old are deleted. This
        // holds only if update_time is stored in seconds.
        final String _query = "DELETE FROM TrendingBannerRecord WHERE update_time < (strftime('%s','now') - 3600 * 24 * 30)";
        return _query;
      }
    };
  }

  @Override
  public Object insertOrUpdate(final TrendingBannerRecord data,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction begins inside the Callable, so it stays on the thread that runs the
        // insert. Unless setTransactionSuccessful runs before endTransaction, the insert is rolled
        // back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTrendingBannerRecord.insert(data);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOverdue(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction and released only after
        // endTransaction. This keeps it from being handed to another caller while this delete is
        // still running.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOverdue.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteOverdue.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object queryBannerRecords(final List<String> ids,
      Continuation<? super List<TrendingBannerRecord>> $completion) {
    // The IN list needs one placeholder per id, so the SQL is built at call time. For ids [a, b,
    // c] it becomes 'WHERE id IN (?,?,?)', and the ids bind to arguments 1 to 3 in list order.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM TrendingBannerRecord WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id binds NULL, which never equals a stored id, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The query is acquired and bound on the calling side, but it is only run and released inside
    // the Callable. There, the finally block closes the cursor and returns the statement to its
    // pool.
    return CoroutinesRoom.execute(__db, false, new Callable<List<TrendingBannerRecord>>() {
      @Override
      public List<TrendingBannerRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRealShowCount = CursorUtil.getColumnIndexOrThrow(_cursor, "real_show_count");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          // Ids with no stored record have no entry, so the result can be shorter than ids. With
          // no ORDER BY, its order follows the database, not the input list.
          final List<TrendingBannerRecord> _result = new ArrayList<TrendingBannerRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrendingBannerRecord _item_1;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpRealShowCount;
            _tmpRealShowCount = _cursor.getInt(_cursorIndexOfRealShowCount);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item_1 = new TrendingBannerRecord(_tmpId,_tmpRealShowCount,_tmpUpdateTime);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object queryBannerRecord(final String id,
      Continuation<? super TrendingBannerRecord> $completion) {
    final String _sql = "SELECT * FROM TrendingBannerRecord WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<TrendingBannerRecord>() {
      @Override
      public TrendingBannerRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRealShowCount = CursorUtil.getColumnIndexOrThrow(_cursor, "real_show_count");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final TrendingBannerRecord _result;
          // Only the first row is read. When no record has the id the result is null, so callers
          // must handle a missing record.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpRealShowCount;
            _tmpRealShowCount = _cursor.getInt(_cursorIndexOfRealShowCount);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result = new TrendingBannerRecord(_tmpId,_tmpRealShowCount,_tmpUpdateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
