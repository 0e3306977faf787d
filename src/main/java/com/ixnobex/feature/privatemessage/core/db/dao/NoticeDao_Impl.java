package com.ixnobex.feature.privatemessage.core.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixnobex.feature.privatemessage.core.db.DbNotice;
import com.ixnobex.feature.privatemessage.core.db.converter.NoticeTypeConverter;
import com.ixnobex.feature.privatemessage.data.NoticeType;

import java.util.ArrayList;
import java.util.List;

public final class NoticeDao_Impl implements NoticeDao {
  private final RoomDatabase db;

  private final NoticeTypeConverter noticeTypeConverter = new NoticeTypeConverter();

  private final EntityInsertionAdapter<DbNotice> __insertionAdapterOfDbNotice;

  private final EntityDeletionOrUpdateAdapter<DbNotice> __deletionAdapterOfDbNotice;

  public NoticeDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDbNotice = new EntityInsertionAdapter<DbNotice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `notice` (`localId`,`noticeId`,`noticeType`,`tm`,`data`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbNotice value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindString(2, value.getNoticeId());
        stmt.bindString(3, noticeTypeConverter.noticeTypeToString(value.getNoticeType()));
        stmt.bindLong(4, value.getTm());
        if (value.getData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getData());
        }
      }
    };
    this.__deletionAdapterOfDbNotice = new EntityDeletionOrUpdateAdapter<DbNotice>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notice` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbNotice value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
  }

  @Override
  public DbNotice[] queryNotices(final List<String> stringTypes, final long timeIndex, final int count) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM notice WHERE tm < ? AND noticeType IN (");
    final int _inputSize = stringTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY tm DESC LIMIT ?");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 2 + _inputSize);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeIndex);
    _argIndex = 2;
    for (String _item : stringTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex ++;
    }
    _statement.bindLong(_argIndex, count);
    return query(_statement).toArray(new DbNotice[0]);
  }

  @Override
  public void insertNotices(final List<DbNotice> messages) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfDbNotice.insert(messages);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertNotice(final DbNotice notice) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfDbNotice.insert(notice);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public DbNotice queryMaxNoticeId() {
    final List<DbNotice> _list = query(RoomSQLiteQuery.acquire("SELECT * FROM notice ORDER BY localId DESC LIMIT 1", 0));
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public void deleteNotices(final List<DbNotice> messages) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __deletionAdapterOfDbNotice.handleMultiple(messages);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteNoticeById(final List<String> noticeIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM notice WHERE noticeId in (");
    StringUtil.appendPlaceholders(_stringBuilder, noticeIds.size());
    _stringBuilder.append(")");
    execute(_stringBuilder.toString(), noticeIds.toArray(new String[0]));
  }

  @Override
  public DbNotice queryNoticeByNoticeId(final String noticeId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notice WHERE noticeId = ?", 1);
    _statement.bindString(1, noticeId);
    final List<DbNotice> _list = query(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public void deleteNoticeByType(final NoticeType noticeType) {
    execute("DELETE FROM notice WHERE noticeType = ?", new String[] {noticeTypeConverter.noticeTypeToString(noticeType)});
  }

  private void execute(final String _sql, final String[] args) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    for (int _i = 0; _i < args.length; _i++) {
      _stmt.bindString(_i + 1, args[_i]);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private List<DbNotice> query(final RoomSQLiteQuery _statement) {
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfNoticeId = CursorUtil.getColumnIndexOrThrow(_cursor, "noticeId");
      final int _cursorIndexOfNoticeType = CursorUtil.getColumnIndexOrThrow(_cursor, "noticeType");
      final int _cursorIndexOfTm = CursorUtil.getColumnIndexOrThrow(_cursor, "tm");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final List<DbNotice> _result = new ArrayList<DbNotice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new DbNotice(_cursor.getLong(_cursorIndexOfLocalId), _cursor.getString(_cursorIndexOfNoticeId),
            noticeTypeConverter.stringToNoticeType(_cursor.getString(_cursorIndexOfNoticeType)),
            _cursor.getLong(_cursorIndexOfTm), _cursor.getString(_cursorIndexOfData)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
