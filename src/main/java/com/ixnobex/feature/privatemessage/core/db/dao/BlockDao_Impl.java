/*
 * Stores a per-user block flag in the Room table block and reads it back, implementing BlockDao.
 * Writes go through adapters built once in the constructor, which bind a DbBlock's uid and
 * is_block flag to fixed SQL. Every write runs inside a database transaction, so a failure rolls
 * it back. Reads select only rows whose is_block is 1 and map each cursor row to a new DbBlock.
 * updateBlockUsers hands its list to the interface's default implementation inside one
 * transaction, while internalDeleteOtherBlockUsers prunes rows whose uid is not in a given list.
 */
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

import com.ixnobex.feature.privatemessage.core.db.DbBlock;

import java.util.ArrayList;
import java.util.List;

public final class BlockDao_Impl implements BlockDao {
  private final RoomDatabase db;

  /**
   * Built once per DAO and reused by both the single-row and list inserts; it binds uid at
   * position 1 and is_block at position 2.
   */
  private final EntityInsertionAdapter<DbBlock> __insertionAdapterOfDbBlock;

  private final EntityDeletionOrUpdateAdapter<DbBlock> __deletionAdapterOfDbBlock;

  public BlockDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDbBlock = new EntityInsertionAdapter<DbBlock>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that conflicts on a unique key instead of failing, which
        // lets insertOrUpdate act as an upsert.
        return "INSERT OR REPLACE INTO `block` (`uid`,`is_block`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbBlock value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the reads below treat any
        // nonzero value as true and filter on is_block = 1.
        _tmp = value.is_block() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    this.__deletionAdapterOfDbBlock = new EntityDeletionOrUpdateAdapter<DbBlock>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on uid alone, so the flag of the passed DbBlock plays no part in what
        // gets deleted.
        return "DELETE FROM `block` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbBlock value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
  }

  @Override
  public void insertOrUpdate(final DbBlock dbBlock) {
    // Throws if called from a coroutine context inherited from a suspending Room transaction,
    // where this blocking transaction could deadlock.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // the write back.
      __insertionAdapterOfDbBlock.insert(dbBlock);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void internalInsertBlockUsers(final List<DbBlock> dbBlockList) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Every list entry is inserted under the one transaction, so either all rows land or none
      // do.
      __insertionAdapterOfDbBlock.insert(dbBlockList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteBlockUser(final DbBlock dbBlock) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __deletionAdapterOfDbBlock.handle(dbBlock);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateBlockUsers(final List<DbBlock> dbBlockList) {
    db.beginTransaction();
    try {
      // The default body receives this DAO, so any calls it makes back through it open nested
      // transactions that join this one and commit or roll back together.
      BlockDao.DefaultImpls.updateBlockUsers(BlockDao_Impl.this, dbBlockList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public DbBlock queryBlockUser(final String uid) {
    final String _sql = "SELECT * FROM block WHERE uid = ? and is_block = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uid binds NULL, and uid = NULL never matches in SQL, so the method then returns null.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_block");
      final DbBlock _result;
      // Only the first matching row is read; with no blocked row for the uid the result is null
      // rather than an exception.
      if(_cursor.moveToFirst()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final boolean _tmpIsblock;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBlock);
        _tmpIsblock = _tmp != 0;
        _result = new DbBlock(_tmpUid,_tmpIsblock);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally frees them even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbBlock> queryBlockUsers() {
    final String _sql = "SELECT * FROM block WHERE is_block = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_block");
      // Sized to the row count; no blocked rows yields an empty list, never null.
      final List<DbBlock> _result = new ArrayList<DbBlock>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbBlock _item;
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final boolean _tmpIsblock;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBlock);
        _tmpIsblock = _tmp != 0;
        _item = new DbBlock(_tmpUid,_tmpIsblock);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void internalDeleteOtherBlockUsers(final List<String> uidList) {
    db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One ? is appended per uid, e.g. three uids give NOT IN (?,?,?); an empty list gives NOT IN
    // (), which SQLite treats as true for every row, so the whole table is cleared.
    _stringBuilder.append("DELETE FROM block WHERE uid not in (");
    final int _inputSize = uidList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : uidList) {
      // A null entry makes NOT IN yield NULL for every uid not listed, so no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound before the transaction; only its execution runs inside
    // it.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
