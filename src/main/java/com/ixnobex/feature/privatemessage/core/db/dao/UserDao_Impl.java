package com.ixnobex.feature.privatemessage.core.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixnobex.feature.privatemessage.core.db.DbUser;

import java.util.ArrayList;
import java.util.List;

public final class UserDao_Impl implements UserDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<DbUser> __insertionAdapterOfDbUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDbUser = new EntityInsertionAdapter<DbUser>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user` (`uid`,`nickname`,`avatar`,`verified`,`is_following`,`sexual`,`updateTime`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbUser value) {
        stmt.bindString(1, value.getUid());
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
        stmt.bindLong(4, value.getVerified());
        stmt.bindLong(5, value.is_following());
        stmt.bindLong(6, value.getSexual());
        stmt.bindLong(7, value.getUpdateTime());
      }
    };
  }

  @Override
  public void insertOrUpdate(final DbUser user) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfDbUser.insert(user);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public DbUser queryUser(final String uid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE uid = ?", 1);
    _statement.bindString(1, uid);
    final List<DbUser> _list = query(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<DbUser> queryUsers(final List<String> uidArray) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM user WHERE uid in (");
    final int _inputSize = uidArray.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (String _item : uidArray) {
      _statement.bindString(_argIndex, _item);
      _argIndex ++;
    }
    return query(_statement);
  }

  private List<DbUser> query(final RoomSQLiteQuery _statement) {
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
      final int _cursorIndexOfIsFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "is_following");
      final int _cursorIndexOfSexual = CursorUtil.getColumnIndexOrThrow(_cursor, "sexual");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final List<DbUser> _result = new ArrayList<DbUser>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new DbUser(_cursor.getString(_cursorIndexOfUid), _cursor.getString(_cursorIndexOfNickname),
            _cursor.getString(_cursorIndexOfAvatar), _cursor.getInt(_cursorIndexOfVerified),
            _cursor.getInt(_cursorIndexOfIsFollowing), _cursor.getInt(_cursorIndexOfSexual),
            _cursor.getLong(_cursorIndexOfUpdateTime)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
