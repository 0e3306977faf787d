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

import com.ixnobex.feature.privatemessage.core.db.DbMessage;
import com.ixnobex.feature.privatemessage.core.db.converter.MessageStatusConverter;
import com.ixnobex.feature.privatemessage.core.db.converter.MessageTypeConverter;
import com.ixnobex.feature.privatemessage.data.MessageStatus;

import java.util.ArrayList;
import java.util.List;

public final class MessageDao_Impl extends MessageDao {
  private final RoomDatabase db;

  private final MessageTypeConverter messageTypeConverter = new MessageTypeConverter();

  private final MessageStatusConverter messageStatusConverter = new MessageStatusConverter();

  private final EntityInsertionAdapter<DbMessage> __insertionAdapterOfDbMessage;

  private final EntityDeletionOrUpdateAdapter<DbMessage> __deletionAdapterOfDbMessage;

  public MessageDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDbMessage = new EntityInsertionAdapter<DbMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `message` (`msgId`,`seqId`,`sourceId`,`type`,`fromUid`,`toUid`,`status`,`chatId`,`time`,`text`,`path`,`imageUrl`,`coverUrl`,`width`,`height`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbMessage value) {
        stmt.bindLong(1, value.getMsgId());
        stmt.bindLong(2, value.getSeqId());
        stmt.bindLong(3, value.getSourceId());
        stmt.bindLong(4, messageTypeConverter.intToType(value.getType()));
        stmt.bindString(5, value.getFromUid());
        stmt.bindString(6, value.getToUid());
        stmt.bindLong(7, messageStatusConverter.messageStatusToInt(value.getStatus()));
        stmt.bindString(8, value.getChatId());
        stmt.bindLong(9, value.getTime());
        stmt.bindString(10, value.getText());
        stmt.bindString(11, value.getPath());
        stmt.bindString(12, value.getImageUrl());
        stmt.bindString(13, value.getCoverUrl());
        stmt.bindLong(14, value.getWidth());
        stmt.bindLong(15, value.getHeight());
      }
    };
    this.__deletionAdapterOfDbMessage = new EntityDeletionOrUpdateAdapter<DbMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `message` WHERE `msgId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbMessage value) {
        stmt.bindLong(1, value.getMsgId());
      }
    };
  }

  @Override
  public void insertOrUpdate(final List<DbMessage> messages) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfDbMessage.insert(messages);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(final DbMessage message) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfDbMessage.insert(message);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public DbMessage[] queryMessages(final String chatId, final long msgId, final int count) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM message WHERE msgId < ? AND chatId = ? ORDER BY msgId DESC LIMIT ?", 3);
    _statement.bindLong(1, msgId);
    _statement.bindString(2, chatId);
    _statement.bindLong(3, count);
    return query(_statement).toArray(new DbMessage[0]);
  }

  @Override
  public DbMessage queryLastMessagesByFilterUid(final String chatId, final String filterUid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM message WHERE msgId < " + Long.MAX_VALUE + " AND chatId = ? AND fromUid != ? ORDER BY msgId DESC LIMIT 1", 2);
    _statement.bindString(1, chatId);
    _statement.bindString(2, filterUid);
    return first(query(_statement));
  }

  @Override
  public DbMessage[] queryMessageByMsgIds(final List<Long> msgIds) {
    return query(inQuery("SELECT * FROM message WHERE msgId in (", msgIds)).toArray(new DbMessage[0]);
  }

  @Override
  public DbMessage queryMessageByMsgId(final long msgId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM message WHERE msgId = ?", 1);
    _statement.bindLong(1, msgId);
    return first(query(_statement));
  }

  @Override
  public DbMessage queryMessageBySeqId(final long seqId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM message WHERE seqId = ?", 1);
    _statement.bindLong(1, seqId);
    return first(query(_statement));
  }

  @Override
  public DbMessage[] queryMessageBySeqIds(final List<Long> seqIds) {
    return query(inQuery("SELECT * FROM message WHERE seqId in (", seqIds)).toArray(new DbMessage[0]);
  }

  @Override
  public void deleteByChatIds(final List<String> chatIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM message WHERE chatId in (");
    StringUtil.appendPlaceholders(_stringBuilder, chatIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = compile(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : chatIds) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    executeUpdateDelete(_stmt);
  }

  @Override
  public void delete(final List<DbMessage> messages) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __deletionAdapterOfDbMessage.handleMultiple(messages);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public DbMessage queryMaxMsgId() {
    return first(query(RoomSQLiteQuery.acquire("SELECT * FROM message ORDER BY msgId DESC LIMIT 1", 0)));
  }

  @Override
  public int deleteByIds(final List<Long> msgIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM message WHERE msgId in (");
    StringUtil.appendPlaceholders(_stringBuilder, msgIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = compile(_stringBuilder.toString());
    int _argIndex = 1;
    for (Long _item : msgIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return executeUpdateDelete(_stmt);
  }

  @Override
  public int updateMsgStatusByMsgId(final long msgId, final MessageStatus status) {
    final SupportSQLiteStatement _stmt = compile("UPDATE message SET status = ? WHERE msgId = ?");
    _stmt.bindLong(1, messageStatusConverter.messageStatusToInt(status));
    _stmt.bindLong(2, msgId);
    return executeUpdateDelete(_stmt);
  }

  @Override
  public int updateRead(final MessageStatus status, final String chatId, final long msgId, final String fromUid, final List<Integer> conditions) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE message SET status = ? WHERE chatId = ? AND msgId <= ? AND fromUid = ? AND status in (");
    StringUtil.appendPlaceholders(_stringBuilder, conditions.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = compile(_stringBuilder.toString());
    _stmt.bindLong(1, messageStatusConverter.messageStatusToInt(status));
    _stmt.bindString(2, chatId);
    _stmt.bindLong(3, msgId);
    _stmt.bindString(4, fromUid);
    int _argIndex = 5;
    for (Integer _item : conditions) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return executeUpdateDelete(_stmt);
  }

  @Override
  public DbMessage[] queryMessage(final int count, final List<Integer> status_conditions) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM message WHERE status in (");
    final int _inputSize = status_conditions.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY msgId ASC LIMIT ?");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 1 + _inputSize);
    int _argIndex = 1;
    for (Integer _item : status_conditions) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    _statement.bindLong(_argIndex, count);
    return query(_statement).toArray(new DbMessage[0]);
  }

  private RoomSQLiteQuery inQuery(final String _prefix, final List<Long> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(_prefix);
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (Long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return _statement;
  }

  private SupportSQLiteStatement compile(final String _sql) {
    db.assertNotSuspendingTransaction();
    return db.compileStatement(_sql);
  }

  private int executeUpdateDelete(final SupportSQLiteStatement _stmt) {
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  private static DbMessage first(final List<DbMessage> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  private List<DbMessage> query(final RoomSQLiteQuery _statement) {
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfSeqId = CursorUtil.getColumnIndexOrThrow(_cursor, "seqId");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFromUid = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUid");
      final int _cursorIndexOfToUid = CursorUtil.getColumnIndexOrThrow(_cursor, "toUid");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final List<DbMessage> _result = new ArrayList<DbMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new DbMessage(_cursor.getLong(_cursorIndexOfMsgId), _cursor.getLong(_cursorIndexOfSeqId),
            _cursor.getLong(_cursorIndexOfSourceId), messageTypeConverter.typeFromInt(_cursor.getInt(_cursorIndexOfType)),
            _cursor.getString(_cursorIndexOfFromUid), _cursor.getString(_cursorIndexOfToUid),
            messageStatusConverter.intToMessageStatus(_cursor.getInt(_cursorIndexOfStatus)),
            _cursor.getString(_cursorIndexOfChatId), _cursor.getLong(_cursorIndexOfTime),
            _cursor.getString(_cursorIndexOfText), _cursor.getString(_cursorIndexOfPath),
            _cursor.getString(_cursorIndexOfImageUrl), _cursor.getString(_cursorIndexOfCoverUrl),
            _cursor.getInt(_cursorIndexOfWidth), _cursor.getInt(_cursorIndexOfHeight)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
