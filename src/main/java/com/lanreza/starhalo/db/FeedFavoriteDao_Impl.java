/*
 * Room's implementation of FeedFavoriteDao over the FeedFavorite table. Writes go through prepared
 * adapters inside a transaction. Reads bind their arguments to a pooled statement, and all but the
 * count share one helper that turns each cursor row into a FeedFavorite.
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

public final class FeedFavoriteDao_Impl implements FeedFavoriteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FeedFavorite> __insertionAdapterOfFeedFavorite;

  private final EntityDeletionOrUpdateAdapter<FeedFavorite> __deletionAdapterOfFeedFavorite;

  public FeedFavoriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedFavorite = new EntityInsertionAdapter<FeedFavorite>(__db) {
      @Override
      public String createQuery() {
        // Parameter order is itemId, type, time, matching the binding below.
        return "INSERT OR REPLACE INTO `FeedFavorite` (`itemId`,`type`,`time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedFavorite value) {
        // A null itemId is bound as SQL NULL.
        if (value.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemId());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getTime());
      }
    };
    this.__deletionAdapterOfFeedFavorite = new EntityDeletionOrUpdateAdapter<FeedFavorite>(__db) {
      @Override
      public String createQuery() {
        // Only the key is used, so the other fields of the object passed to delete do not matter.
        return "DELETE FROM `FeedFavorite` WHERE `itemId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedFavorite value) {
        if (value.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemId());
        }
      }
    };
  }

  @Override
  public void insertOrUpdate(final FeedFavorite favorite) {
    __db.assertNotSuspendingTransaction();
    // The transaction makes the write all or nothing: if the insert throws before
    // setTransactionSuccessful, endTransaction in finally rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeedFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FeedFavorite favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFeedFavorite.handle(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FeedFavorite getFavoriteByItemId(final String itemId) {
    final String _sql = "SELECT * FROM FeedFavorite WHERE itemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null itemId binds NULL, and itemId = NULL matches no row, so the result is null.
    if (itemId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, itemId);
    }
    final List<FeedFavorite> _list = query(_statement);
    // itemId is the primary key, so at most one row comes back; none gives null.
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<FeedFavorite> getAllByTypeAndPage(final int type, final int limit, final int offset) {
    final String _sql = "SELECT * FROM FeedFavorite WHERE type = ? ORDER BY time DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, type);
    _statement.bindLong(2, limit);
    // Limit 20 with offset 40, for example, returns the third page of 20, newest first.
    _statement.bindLong(3, offset);
    return query(_statement);
  }

  @Override
  public int getCountByType(final int type) {
    final String _sql = "SELECT COUNT(*) FROM FeedFavorite WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) yields one row; 0 is the fallback if the cursor is empty.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      // The statement is released only after the cursor has been read and closed.
      _statement.release();
    }
  }

  private List<FeedFavorite> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so a missing column throws rather than reading the wrong one.
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Sized to the row count so the list does not have to grow.
      final List<FeedFavorite> _result = new ArrayList<FeedFavorite>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedFavorite _item = new FeedFavorite();
        _item.setItemId(_cursor.getString(_cursorIndexOfItemId));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
