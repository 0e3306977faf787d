/*
 * Implements the FMessage data access against a RoomDatabase, turning each call into an SQLite
 * statement and mapping cursor rows back into FMessage objects. The constructor builds three
 * reusable statement holders that share the one database handle: an insertion adapter, a deletion
 * adapter keyed on messageId, and a shared prepared delete. Write methods wrap their statement in
 * a transaction that commits only if setTransactionSuccessful is reached. Read methods acquire a
 * RoomSQLiteQuery, run it through DBUtil and copy columns into fresh FMessage objects, closing the
 * cursor and releasing the query in finally. Every method asserts it is not inside a suspending
 * transaction before touching the database.
 */
package com.lanreza.starhalo.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked","deprecation"})
public final class FMessageDao_Impl implements FMessageDao {
  // Single database handle shared by all three statement holders and every query below; all
  // transactions begin and end on it.
  private final RoomDatabase __db;

  // Reused by every insertOrUpdate call; its INSERT OR REPLACE turns a key clash into replacement
  // of the stored row instead of a constraint failure.
  private final EntityInsertionAdapter<FMessage> __insertionAdapterOfFMessage;

  // Reused by every delete call; it matches on messageId alone, so only that field of the passed
  // object matters.
  private final EntityDeletionOrUpdateAdapter<FMessage> __deletionAdapterOfFMessage;

  // Holds the compiled delete for unshown rows so repeated deleteUnshowedMessage calls can share
  // it; each use is bracketed by acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUnshowedMessage;

  // Only configures the statement holders; no SQL is run and no table is touched while
  // constructing.
  public FMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies the SQL and the mapping from FMessage getters to bind
    // positions; insert binds one object and then executes.
    this.__insertionAdapterOfFMessage = new EntityInsertionAdapter<FMessage>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind positions used below, 1 for messageId through 15 for
        // extra; a column that is added or moved must change this list and every index in bind
        // together.
        return "INSERT OR REPLACE INTO `FMessage` (`messageId`,`img`,`text`,`title`,`item_id`,`action`,`id`,`send_time`,`receive_time`,`show_time`,`notify_time`,`notify_end_time`,`push_type`,`reach_type`,`extra`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FMessage value) {
        // Each nullable String field is bound as SQL NULL when absent, because bindString does not
        // accept a null value.
        if (value.getMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessageId());
        }
        if (value.getImg() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImg());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getItem_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getItem_id());
        }
        if (value.getAction() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAction());
        }
        // Positions 7 to 12 hold id and the five time columns, bound with bindLong and no null
        // branch; the read methods take them back with getInt for id and getLong for the times.
        stmt.bindLong(7, value.getId());
        stmt.bindLong(8, value.getSend_time());
        stmt.bindLong(9, value.getReceive_time());
        stmt.bindLong(10, value.getShow_time());
        stmt.bindLong(11, value.getNotify_time());
        stmt.bindLong(12, value.getNotify_end_time());
        // Positions 13 to 15 resume the String columns in the createQuery order, with the same
        // null handling as the first six.
        if (value.getPush_type() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPush_type());
        }
        if (value.getReach_type() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReach_type());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getExtra());
        }
      }
    };
    this.__deletionAdapterOfFMessage = new EntityDeletionOrUpdateAdapter<FMessage>(__db) {
      @Override
      public String createQuery() {
        // Only the key decides the match, so deleting an object whose other fields differ from the
        // stored row still removes that row.
        return "DELETE FROM `FMessage` WHERE `messageId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FMessage value) {
        // A null messageId binds NULL, and since an SQL comparison with NULL is never true, such a
        // delete removes nothing.
        if (value.getMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessageId());
        }
      }
    };
    // Unlike the adapters, this holder has no bind method; deleteUnshowedMessage binds the push
    // type itself on each use.
    this.__preparedStmtOfDeleteUnshowedMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // show_time <= 0 selects rows without a show time; push_type is the only bound value.
        final String _query = "delete from FMessage where show_time <= 0 and push_type = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(FMessage fMessage) {
    // The insert runs in its own transaction: if it throws before setTransactionSuccessful,
    // endTransaction in finally rolls it back, otherwise it commits.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Example: with a stored row whose messageId is a1, inserting another FMessage with
      // messageId a1 replaces the whole row, so fields left null or 0 on the new object overwrite
      // the stored values.
      __insertionAdapterOfFMessage.insert(fMessage);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction must run even on failure; without it this thread would stay inside an open
      // transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FMessage fMessage) {
    // Same transaction bracket as insertOrUpdate, so a failure inside handle leaves the table
    // unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds this entity's messageId and runs the delete; when no row matches, zero rows
      // are affected and nothing is thrown.
      __deletionAdapterOfFMessage.handle(fMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUnshowedMessage(String pushType) {
    __db.assertNotSuspendingTransaction();
    // The shared statement acquired here is handed back by release in finally, after
    // endTransaction, so it returns to the holder even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUnshowedMessage.acquire();
    // A null pushType binds NULL, which matches no row, so the call deletes nothing rather than
    // every unshown row.
    if (pushType == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, pushType);
    }
    // The parameter is bound before the transaction starts; only the execution sits between
    // beginTransaction and endTransaction.
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is discarded, so callers cannot tell whether any
      // row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUnshowedMessage.release(_stmt);
    }
  }

  @Override
  public List<FMessage> getAll() {
    final String _sql = "SELECT * FROM FMessage";
    // acquire takes the SQL and the number of bind slots, 0 here since the query has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor, and null means no cancellation signal is supplied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once before the loop so each row is read by position; a
      // missing column throws here rather than yielding a wrong field.
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_time");
      final int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
      final int _cursorIndexOfNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_time");
      final int _cursorIndexOfNotifyEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_end_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfReachType = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_type");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      // The list is presized to the row count; an empty table yields an empty list, never null.
      final List<FMessage> _result = new ArrayList<FMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Each row becomes a new FMessage filled through its setters, one column at a time, in the
        // same order as the insert column list.
        final FMessage _item;
        _item = new FMessage();
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _item.setMessageId(_tmpMessageId);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        _item.setText(_tmpText);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpItem_id;
        _tmpItem_id = _cursor.getString(_cursorIndexOfItemId);
        _item.setItem_id(_tmpItem_id);
        final String _tmpAction;
        _tmpAction = _cursor.getString(_cursorIndexOfAction);
        _item.setAction(_tmpAction);
        final int _tmpId;
        // id is read with getInt while the five time columns below use getLong, matching the types
        // the FMessage setters take here.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpSend_time;
        _tmpSend_time = _cursor.getLong(_cursorIndexOfSendTime);
        _item.setSend_time(_tmpSend_time);
        final long _tmpReceive_time;
        _tmpReceive_time = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceive_time(_tmpReceive_time);
        final long _tmpShow_time;
        _tmpShow_time = _cursor.getLong(_cursorIndexOfShowTime);
        _item.setShow_time(_tmpShow_time);
        final long _tmpNotify_time;
        _tmpNotify_time = _cursor.getLong(_cursorIndexOfNotifyTime);
        _item.setNotify_time(_tmpNotify_time);
        final long _tmpNotify_end_time;
        _tmpNotify_end_time = _cursor.getLong(_cursorIndexOfNotifyEndTime);
        _item.setNotify_end_time(_tmpNotify_end_time);
        final String _tmpPush_type;
        _tmpPush_type = _cursor.getString(_cursorIndexOfPushType);
        _item.setPush_type(_tmpPush_type);
        final String _tmpReach_type;
        _tmpReach_type = _cursor.getString(_cursorIndexOfReachType);
        _item.setReach_type(_tmpReach_type);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      // Rows come back in cursor order; SELECT * has no ORDER BY, so that order is not guaranteed.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even if mapping throws; _statement
      // must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FMessage> getShouldShowMessage(long currentTime) {
    // Returns rows with no show time whose notify_time is strictly before currentTime: for
    // currentTime 1000, a row with show_time 0 and notify_time 999 is returned, one with
    // notify_time 1000 is not, and one with show_time 5 is not.
    final String _sql = "SELECT * FROM FMessage where show_time <= 0 and notify_time <?";
    // One bind slot for the single placeholder; bind positions are 1-based, so currentTime goes to
    // slot 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    // Same cursor setup as getAll: no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_time");
      final int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
      final int _cursorIndexOfNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_time");
      final int _cursorIndexOfNotifyEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_end_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfReachType = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_type");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      // Rows are mapped as in getAll, one new FMessage per row with all fifteen columns copied.
      final List<FMessage> _result = new ArrayList<FMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FMessage _item;
        _item = new FMessage();
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _item.setMessageId(_tmpMessageId);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        _item.setText(_tmpText);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpItem_id;
        _tmpItem_id = _cursor.getString(_cursorIndexOfItemId);
        _item.setItem_id(_tmpItem_id);
        final String _tmpAction;
        _tmpAction = _cursor.getString(_cursorIndexOfAction);
        _item.setAction(_tmpAction);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpSend_time;
        _tmpSend_time = _cursor.getLong(_cursorIndexOfSendTime);
        _item.setSend_time(_tmpSend_time);
        final long _tmpReceive_time;
        _tmpReceive_time = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceive_time(_tmpReceive_time);
        final long _tmpShow_time;
        _tmpShow_time = _cursor.getLong(_cursorIndexOfShowTime);
        _item.setShow_time(_tmpShow_time);
        final long _tmpNotify_time;
        _tmpNotify_time = _cursor.getLong(_cursorIndexOfNotifyTime);
        _item.setNotify_time(_tmpNotify_time);
        final long _tmpNotify_end_time;
        _tmpNotify_end_time = _cursor.getLong(_cursorIndexOfNotifyEndTime);
        _item.setNotify_end_time(_tmpNotify_end_time);
        final String _tmpPush_type;
        _tmpPush_type = _cursor.getString(_cursorIndexOfPushType);
        _item.setPush_type(_tmpPush_type);
        final String _tmpReach_type;
        _tmpReach_type = _cursor.getString(_cursorIndexOfReachType);
        _item.setReach_type(_tmpReach_type);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Parameters bind by position, so only their order matters: the first is compared with show_time
  // and the second with notify_time; the names differing from the interface's has no effect.
  @Override
  public List<FMessage> getTodayShowedMessage(long startShowTime, long endShowTime) {
    // Both comparisons are strict; with 100 and 200 bound, a row with show_time 150 and
    // notify_time 180 matches, while show_time 100 or notify_time 200 does not.
    final String _sql = "SELECT * FROM FMessage where show_time > ? and notify_time <?";
    // Two bind slots, filled in order at positions 1 and 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // startShowTime fills slot 1 and endShowTime slot 2, matching the order of the placeholders in
    // the SQL.
    _statement.bindLong(_argIndex, startShowTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endShowTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_time");
      final int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
      final int _cursorIndexOfNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_time");
      final int _cursorIndexOfNotifyEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_end_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfReachType = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_type");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      // As with the other list queries, no ORDER BY is given, so the row order is whatever SQLite
      // returns.
      final List<FMessage> _result = new ArrayList<FMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FMessage _item;
        _item = new FMessage();
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _item.setMessageId(_tmpMessageId);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        _item.setText(_tmpText);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpItem_id;
        _tmpItem_id = _cursor.getString(_cursorIndexOfItemId);
        _item.setItem_id(_tmpItem_id);
        final String _tmpAction;
        _tmpAction = _cursor.getString(_cursorIndexOfAction);
        _item.setAction(_tmpAction);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpSend_time;
        _tmpSend_time = _cursor.getLong(_cursorIndexOfSendTime);
        _item.setSend_time(_tmpSend_time);
        final long _tmpReceive_time;
        _tmpReceive_time = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceive_time(_tmpReceive_time);
        final long _tmpShow_time;
        _tmpShow_time = _cursor.getLong(_cursorIndexOfShowTime);
        _item.setShow_time(_tmpShow_time);
        final long _tmpNotify_time;
        _tmpNotify_time = _cursor.getLong(_cursorIndexOfNotifyTime);
        _item.setNotify_time(_tmpNotify_time);
        final long _tmpNotify_end_time;
        _tmpNotify_end_time = _cursor.getLong(_cursorIndexOfNotifyEndTime);
        _item.setNotify_end_time(_tmpNotify_end_time);
        final String _tmpPush_type;
        _tmpPush_type = _cursor.getString(_cursorIndexOfPushType);
        _item.setPush_type(_tmpPush_type);
        final String _tmpReach_type;
        _tmpReach_type = _cursor.getString(_cursorIndexOfReachType);
        _item.setReach_type(_tmpReach_type);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getExistsNum(String msgId) {
    // COUNT(*) without GROUP BY always yields one row, so the value read from column 0 is the
    // number of rows with this messageId.
    final String _sql = "select COUNT(*) from FMessage where messageId= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null msgId binds NULL, which equals nothing, so the count comes back as 0.
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The count cursor and query are released in finally like the row queries.
      _statement.release();
    }
  }

  @Override
  public FMessage getFMessage(String msgId) {
    // Looks up one row by messageId; columns are mapped just like the list queries but into a
    // single result.
    final String _sql = "select * from FMessage where messageId= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null msgId matches no row, so the method returns null.
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_time");
      final int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
      final int _cursorIndexOfNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_time");
      final int _cursorIndexOfNotifyEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_end_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfReachType = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_type");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final FMessage _result;
      // Only the first row is mapped; any further rows are ignored, and with no match the result
      // is null, so callers must check before use.
      if(_cursor.moveToFirst()) {
        _result = new FMessage();
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _result.setMessageId(_tmpMessageId);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _result.setImg(_tmpImg);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        _result.setText(_tmpText);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpItem_id;
        _tmpItem_id = _cursor.getString(_cursorIndexOfItemId);
        _result.setItem_id(_tmpItem_id);
        final String _tmpAction;
        _tmpAction = _cursor.getString(_cursorIndexOfAction);
        _result.setAction(_tmpAction);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpSend_time;
        _tmpSend_time = _cursor.getLong(_cursorIndexOfSendTime);
        _result.setSend_time(_tmpSend_time);
        final long _tmpReceive_time;
        _tmpReceive_time = _cursor.getLong(_cursorIndexOfReceiveTime);
        _result.setReceive_time(_tmpReceive_time);
        final long _tmpShow_time;
        _tmpShow_time = _cursor.getLong(_cursorIndexOfShowTime);
        _result.setShow_time(_tmpShow_time);
        final long _tmpNotify_time;
        _tmpNotify_time = _cursor.getLong(_cursorIndexOfNotifyTime);
        _result.setNotify_time(_tmpNotify_time);
        final long _tmpNotify_end_time;
        _tmpNotify_end_time = _cursor.getLong(_cursorIndexOfNotifyEndTime);
        _result.setNotify_end_time(_tmpNotify_end_time);
        final String _tmpPush_type;
        _tmpPush_type = _cursor.getString(_cursorIndexOfPushType);
        _result.setPush_type(_tmpPush_type);
        final String _tmpReach_type;
        _tmpReach_type = _cursor.getString(_cursorIndexOfReachType);
        _result.setReach_type(_tmpReach_type);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs whether a row was found or not.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FMessage> getFMessageByItemId(String itemId) {
    // item_id is not the key used by delete, so several rows can share it; all matching rows are
    // returned, in no defined order since there is no ORDER BY.
    final String _sql = "select * from FMessage where item_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null itemId binds NULL, which matches no row, giving an empty list rather than rows whose
    // item_id is NULL.
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_time");
      final int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "show_time");
      final int _cursorIndexOfNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_time");
      final int _cursorIndexOfNotifyEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_end_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfReachType = CursorUtil.getColumnIndexOrThrow(_cursor, "reach_type");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      // Presized to the match count; no match yields an empty list, not null.
      final List<FMessage> _result = new ArrayList<FMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FMessage _item;
        _item = new FMessage();
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _item.setMessageId(_tmpMessageId);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        _item.setText(_tmpText);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpItem_id;
        _tmpItem_id = _cursor.getString(_cursorIndexOfItemId);
        _item.setItem_id(_tmpItem_id);
        final String _tmpAction;
        _tmpAction = _cursor.getString(_cursorIndexOfAction);
        _item.setAction(_tmpAction);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpSend_time;
        _tmpSend_time = _cursor.getLong(_cursorIndexOfSendTime);
        _item.setSend_time(_tmpSend_time);
        final long _tmpReceive_time;
        _tmpReceive_time = _cursor.getLong(_cursorIndexOfReceiveTime);
        _item.setReceive_time(_tmpReceive_time);
        final long _tmpShow_time;
        _tmpShow_time = _cursor.getLong(_cursorIndexOfShowTime);
        _item.setShow_time(_tmpShow_time);
        final long _tmpNotify_time;
        _tmpNotify_time = _cursor.getLong(_cursorIndexOfNotifyTime);
        _item.setNotify_time(_tmpNotify_time);
        final long _tmpNotify_end_time;
        _tmpNotify_end_time = _cursor.getLong(_cursorIndexOfNotifyEndTime);
        _item.setNotify_end_time(_tmpNotify_end_time);
        final String _tmpPush_type;
        _tmpPush_type = _cursor.getString(_cursorIndexOfPushType);
        _item.setPush_type(_tmpPush_type);
        final String _tmpReach_type;
        _tmpReach_type = _cursor.getString(_cursorIndexOfReachType);
        _item.setReach_type(_tmpReach_type);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getMaxShowTime() {
    // MAX without GROUP BY always returns exactly one row; on an empty table, or when every
    // show_time is NULL, that row holds NULL.
    final String _sql = "select max(show_time) from FMessage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Because of that single row, the else branch returning 0 does not cover an empty table;
      // there the NULL is read with getLong, and what that yields is left to the Cursor
      // implementation.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released before the value reaches the caller, as in
      // every read method here.
      _cursor.close();
      _statement.release();
    }
  }
}
