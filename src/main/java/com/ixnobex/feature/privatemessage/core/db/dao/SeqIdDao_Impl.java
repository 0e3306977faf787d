package com.ixnobex.feature.privatemessage.core.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixnobex.feature.privatemessage.core.db.DbSeqId;

public final class SeqIdDao_Impl implements SeqIdDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<DbSeqId> __insertionAdapterOfDbSeqId;

  public SeqIdDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDbSeqId = new EntityInsertionAdapter<DbSeqId>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `seq_id` (`seqId`,`updateTime`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbSeqId value) {
        stmt.bindLong(1, value.getSeqId());
        stmt.bindLong(2, value.getUpdateTime());
      }
    };
  }

  @Override
  public DbSeqId queryLastUpdateSeqId() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM seq_id ORDER BY updateTime DESC LIMIT 1", 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSeqId = CursorUtil.getColumnIndexOrThrow(_cursor, "seqId");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      if (_cursor.moveToFirst()) {
        return new DbSeqId(_cursor.getLong(_cursorIndexOfSeqId), _cursor.getLong(_cursorIndexOfUpdateTime));
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertOrUpdate(final DbSeqId seqId) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfDbSeqId.insert(seqId);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
