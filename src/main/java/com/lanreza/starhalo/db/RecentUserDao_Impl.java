/*
 * Stores and reads recent-user rows in the RecentUser table through Room, and all three methods
 * run synchronously on the calling thread against the one RoomDatabase passed in. The two adapters
 * built in the constructor hold the write SQL and the binding of a RecentUser's fields to it.
 * insertOrUpdate and delete each run a single statement inside their own transaction.
 * loadRecentUser reads back the newest rows by time.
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

import java.util.ArrayList;
import java.util.List;

public final class RecentUserDao_Impl implements RecentUserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecentUser> __insertionAdapterOfRecentUser;

  private final EntityDeletionOrUpdateAdapter<RecentUser> __deletionAdapterOfRecentUser;

  public RecentUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE turns a conflict on a unique key into removing the old row and writing the
    // new one. Saving a user who is already present refreshes nickname, avatar and time instead of
    // failing.
    this.__insertionAdapterOfRecentUser = new EntityInsertionAdapter<RecentUser>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `RecentUser` (`uid`,`nickname`,`avatar`,`sexual`,`verified`,`time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentUser value) {
        // A null text field binds SQL NULL because bindString is not given nulls. The numeric
        // fields are bound as longs directly.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickname());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatar());
        }
        stmt.bindLong(4, value.getSexual());
        stmt.bindLong(5, value.getVerified());
        stmt.bindLong(6, value.getTime());
      }
    };
    this.__deletionAdapterOfRecentUser = new EntityDeletionOrUpdateAdapter<RecentUser>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches only on uid, so the other fields of the passed user are ignored. A null
        // uid binds NULL, and since `uid = NULL` is never true in SQL, nothing is deleted.
        return "DELETE FROM `RecentUser` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentUser value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
  }

  @Override
  public void insertOrUpdate(final RecentUser user) {
    // Each write opens its own transaction and ends it in finally. Without
    // setTransactionSuccessful the end rolls back, so an insert that throws leaves the table
    // unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RecentUser user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecentUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RecentUser> loadRecentUser(int count) {
    // Rows come newest first and are capped at count: with five stored users and count 3, the
    // three largest time values come back. A count of 0 yields an empty list, and a negative LIMIT
    // means no cap in SQLite.
    final String _sql = "SELECT * FROM RecentUser ORDER BY time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // rather than reading the wrong field.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfSexual = CursorUtil.getColumnIndexOrThrow(_cursor, "sexual");
      final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<RecentUser> _result = new ArrayList<RecentUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentUser _item;
        _item = new RecentUser();
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item.setNickname(_tmpNickname);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.setAvatar(_tmpAvatar);
        final int _tmpSexual;
        // Cursor getInt and getLong return 0 for a NULL cell, so sexual, verified and time are
        // always set.
        _tmpSexual = _cursor.getInt(_cursorIndexOfSexual);
        _item.setSexual(_tmpSexual);
        final int _tmpVerified;
        _tmpVerified = _cursor.getInt(_cursorIndexOfVerified);
        _item.setVerified(_tmpVerified);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and returning the pooled query in finally happens even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
