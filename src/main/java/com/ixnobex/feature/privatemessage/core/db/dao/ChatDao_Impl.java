/*
 * Persists chat-list rows in the Room table chat and reads them back a page at a time,
 * implementing ChatDao. The chat-type and notice-list-type enums pass through two converter
 * instances held as fields, becoming an int on write and an enum again on read, so each mapping
 * must hold in both directions. Inserts, deletes and the unread-count update are prepared in the
 * constructor and each run inside a transaction. The paging query and the delete by id list build
 * their statements on every call. Deleting a DbChat matches chatId together with chatType, while
 * setMsgCount and deleteChatsByIds match on chatId alone.
 */
package com.ixnobex.feature.privatemessage.core.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixnobex.feature.privatemessage.core.db.DbChat;
import com.ixnobex.feature.privatemessage.core.db.converter.ChatTypeConverter;
import com.ixnobex.feature.privatemessage.core.db.converter.NoticeListTypeConverter;
import com.ixnobex.feature.privatemessage.data.ChatEntity;
import com.ixnobex.feature.privatemessage.data.NoticeListType;

import java.util.ArrayList;
import java.util.List;

public final class ChatDao_Impl implements ChatDao {
  private final RoomDatabase db;

  /**
   * Each converter lives as long as the DAO and is shared by the insert and delete adapters and
   * the paging query.
   */
  private final ChatTypeConverter chatTypeConverter = new ChatTypeConverter();

  private final NoticeListTypeConverter noticeListTypeConverter = new NoticeListTypeConverter();

  private final EntityInsertionAdapter<DbChat> __insertionAdapterOfDbChat;

  private final EntityDeletionOrUpdateAdapter<DbChat> __deletionAdapterOfDbChat;

  /**
   * Room's shared statement for setMsgCount is compiled once and lent out per call, so each
   * acquire must be matched by a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetMsgCount;

  public ChatDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDbChat = new EntityInsertionAdapter<DbChat>(__db) {
      @Override
      public String createQuery() {
        // Columns bind in this exact order, positions 1 to 8 in bind below; adding a column means
        // changing both this list and every index after it.
        return "INSERT OR REPLACE INTO `chat` (`chatId`,`uid`,`chatType`,`lastTime`,`newMsgCount`,`lastMsgId`,`lastNoticeId`,`noticeType`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbChat value) {
        if (value.getChatId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChatId());
        }
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        // Enums are stored as ints through the converters; intToChatType and intToNoticeListType
        // on read must invert these mappings.
        final int _tmp = chatTypeConverter.chatTypeToInt(value.getChatType());
        stmt.bindLong(3, _tmp);
        // lastTime is the value the paging query filters and sorts on.
        stmt.bindLong(4, value.getLastTime());
        stmt.bindLong(5, value.getNewMsgCount());
        stmt.bindLong(6, value.getLastMsgId());
        if (value.getLastNoticeId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastNoticeId());
        }
        final int _tmp_1 = noticeListTypeConverter.noticeListTypeToInt(value.getNoticeType());
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__deletionAdapterOfDbChat = new EntityDeletionOrUpdateAdapter<DbChat>(__db) {
      @Override
      public String createQuery() {
        // Both chatId and chatType must match, so a row with the same chatId under another chat
        // type survives deleting this DbChat.
        return "DELETE FROM `chat` WHERE `chatId` = ? AND `chatType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbChat value) {
        if (value.getChatId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChatId());
        }
        final int _tmp = chatTypeConverter.chatTypeToInt(value.getChatType());
        stmt.bindLong(2, _tmp);
      }
    };
    this.__preparedStmtOfSetMsgCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on chatId only, so every row with that chatId gets the count, whatever its
        // chatType.
        final String _query = "UPDATE chat SET newMsgCount = ? WHERE chatId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final DbChat dbChat) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfDbChat.insert(dbChat);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(final List<DbChat> dbChatList) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfDbChat.insert(dbChatList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteChats(final List<DbChat> dbChatList) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handleMultiple deletes each entity in turn under this one transaction, so a failure midway
      // also rolls back the earlier deletes.
      __deletionAdapterOfDbChat.handleMultiple(dbChatList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void setMsgCount(final int newMsgCount, final String chatId) {
    db.assertNotSuspendingTransaction();
    // Values bind before the transaction opens: newMsgCount at 1 and chatId at 2, matching the
    // order in the SQL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMsgCount.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newMsgCount);
    _argIndex = 2;
    if (chatId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Released after endTransaction in finally, so the shared statement returns for reuse even
      // when execution throws.
      __preparedStmtOfSetMsgCount.release(_stmt);
    }
  }

  @Override
  public List<DbChat> loadChatsByLastTime(final long lastTime, final int count) {
    // Keyset paging: lastTime 1000 and count 20 return at most 20 chats with lastTime below 1000,
    // newest first, and the next page passes the oldest lastTime of this one; SQLite treats a
    // negative LIMIT as no limit.
    final String _sql = "SELECT * FROM chat WHERE lastTime < ? ORDER BY lastTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lastTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, count);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Each index is resolved once before the loop, and the call throws if the rows lack the
      // named column.
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatType");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _cursorIndexOfNewMsgCount = CursorUtil.getColumnIndexOrThrow(_cursor, "newMsgCount");
      final int _cursorIndexOfLastMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMsgId");
      final int _cursorIndexOfLastNoticeId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastNoticeId");
      final int _cursorIndexOfNoticeType = CursorUtil.getColumnIndexOrThrow(_cursor, "noticeType");
      // Presized from the cursor's row count; an empty page returns an empty list.
      final List<DbChat> _result = new ArrayList<DbChat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbChat _item;
        final String _tmpChatId;
        _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final ChatEntity.ChatType _tmpChatType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChatType);
        _tmpChatType = chatTypeConverter.intToChatType(_tmp);
        final long _tmpLastTime;
        _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
        final int _tmpNewMsgCount;
        _tmpNewMsgCount = _cursor.getInt(_cursorIndexOfNewMsgCount);
        final long _tmpLastMsgId;
        _tmpLastMsgId = _cursor.getLong(_cursorIndexOfLastMsgId);
        final String _tmpLastNoticeId;
        _tmpLastNoticeId = _cursor.getString(_cursorIndexOfLastNoticeId);
        final NoticeListType _tmpNoticeType;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNoticeType);
        _tmpNoticeType = noticeListTypeConverter.intToNoticeListType(_tmp_1);
        // Constructor arguments follow the same order as the insert columns.
        _item = new DbChat(_tmpChatId,_tmpUid,_tmpChatType,_tmpLastTime,_tmpNewMsgCount,_tmpLastMsgId,_tmpLastNoticeId,_tmpNoticeType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteChatsByIds(final List<String> strings) {
    db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder per id, e.g. two ids give IN (?,?); an empty list gives IN (), which SQLite
    // accepts and which matches no row, so nothing is deleted.
    _stringBuilder.append("DELETE FROM chat WHERE chatId in (");
    final int _inputSize = strings.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : strings) {
      // A null id binds NULL, which chatId IN (...) never matches, so that entry deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Compiled per call because the placeholder count varies; only executeUpdateDelete runs inside
    // the transaction.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
