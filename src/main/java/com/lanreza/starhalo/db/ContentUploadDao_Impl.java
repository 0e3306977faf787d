/*
 * Carries out ContentUploadDao against a RoomDatabase using prepared SQLite statements. The
 * constructor builds three reusable pieces once: an INSERT OR REPLACE adapter that binds all 24
 * columns, a delete adapter that binds only createTime, and a shared DELETE-by-path statement.
 * Each write method runs in its own transaction, which commits only if the statement returns
 * without throwing. Each read method opens a cursor, copies the rows into ContentUpload objects,
 * then closes the cursor and releases its query object. Every method runs synchronously on the
 * calling thread.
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

@SuppressWarnings("unchecked")
public final class ContentUploadDao_Impl implements ContentUploadDao {
  /**
   * Every adapter, statement and query below compiles and runs against this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContentUpload> __insertionAdapterOfContentUpload;

  private final EntityDeletionOrUpdateAdapter<ContentUpload> __deletionAdapterOfContentUpload;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFilePath;

  public ContentUploadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds one entity per insert. Placeholder positions 1 to 24 follow the column list in the
    // query, so adding a column means updating the list, the count of ? marks and the bind indexes
    // together.
    this.__insertionAdapterOfContentUpload = new EntityInsertionAdapter<ContentUpload>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite remove any row that already has the same createTime before
        // inserting the new one. That is what lets insertOrUpdate act as an update.
        return "INSERT OR REPLACE INTO `ContentUpload` (`createTime`,`contentFilePath`,`tags`,`tagHash`,`tagsEn`,`thumbFilePath`,`duration`,`width`,`height`,`file_size`,`title`,`hasLocation`,`content_lang`,`content_type`,`rich_title`,`rich_info`,`text_background`,`poll_type`,`poll_deadline`,`poll_opt`,`post_entity`,`repost_rid`,`repost_type`,`photos_opt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentUpload value) {
        stmt.bindLong(1, value.getCreateTime());
        // Each nullable string gets an explicit bindNull when absent instead of a bindString call,
        // so a stored NULL reads back as null.
        if (value.getContentFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContentFilePath());
        }
        if (value.getTags() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTags());
        }
        if (value.getTagHash() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTagHash());
        }
        if (value.getTagsEn() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTagsEn());
        }
        if (value.getThumbFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThumbFilePath());
        }
        // The int and long fields all go through bindLong; the ints widen to long here and are
        // narrowed back by getInt when read.
        stmt.bindLong(7, value.getDuration());
        stmt.bindLong(8, value.getWidth());
        stmt.bindLong(9, value.getHeight());
        stmt.bindLong(10, value.getFile_size());
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
        stmt.bindLong(12, value.getHasLocation());
        if (value.getContentLang() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getContentLang());
        }
        if (value.getContentType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getContentType());
        }
        if (value.getRichTitle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRichTitle());
        }
        if (value.getRichInfo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getRichInfo());
        }
        if (value.getTextBackground() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTextBackground());
        }
        if (value.getPollType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPollType());
        }
        stmt.bindLong(19, value.getPollDeadline());
        if (value.getPollOpt() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPollOpt());
        }
        if (value.getPostEntity() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPostEntity());
        }
        if (value.getRepostRid() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getRepostRid());
        }
        if (value.getRepostType() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getRepostType());
        }
        if (value.getPhotosOpt() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPhotosOpt());
        }
      }
    };
    // Deletes by primary key only. An entity whose other fields differ from the stored row still
    // removes the row with its createTime, and an entity with an unknown createTime removes
    // nothing.
    this.__deletionAdapterOfContentUpload = new EntityDeletionOrUpdateAdapter<ContentUpload>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ContentUpload` WHERE `createTime` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentUpload value) {
        stmt.bindLong(1, value.getCreateTime());
      }
    };
    // A single compiled statement reused across calls. deleteByFilePath borrows it with acquire
    // and returns it with release.
    this.__preparedStmtOfDeleteByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ContentUpload WHERE contentFilePath = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(ContentUpload entity) {
    // Room throws here if the database is inside a suspending transaction, where a blocking call
    // like this one is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally rolls the insert back before the exception propagates.
      __insertionAdapterOfContentUpload.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(List<ContentUpload> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so one failing row rolls back every row of
      // the batch. An empty list commits without writing anything.
      __insertionAdapterOfContentUpload.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ContentUpload entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the entity's createTime and runs the delete. A createTime with no matching row
      // deletes nothing and does not throw.
      __deletionAdapterOfContentUpload.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByFilePath(String contentFilePath) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before the transaction opens. Every row sharing the path is removed, not
    // just one. A null path binds SQL NULL, and because contentFilePath = NULL is never true in
    // SQL, that call deletes no rows.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFilePath.acquire();
    if (contentFilePath == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, contentFilePath);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after endTransaction even when the delete throws, so the shared statement can be
      // acquired again by later calls.
      __preparedStmtOfDeleteByFilePath.release(_stmt);
    }
  }

  @Override
  public List<ContentUpload> getAll() {
    final String _sql = "SELECT * FROM ContentUpload ORDER BY createTime DESC";
    // The query takes no arguments, hence 0 bind slots. The query object comes from a pool and
    // goes back to it in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // if a column is absent from the result, such as a column named here but missing from the
      // table.
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfContentFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentFilePath");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfTagHash = CursorUtil.getColumnIndexOrThrow(_cursor, "tagHash");
      final int _cursorIndexOfTagsEn = CursorUtil.getColumnIndexOrThrow(_cursor, "tagsEn");
      final int _cursorIndexOfThumbFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbFilePath");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfHasLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "hasLocation");
      final int _cursorIndexOfContentLang = CursorUtil.getColumnIndexOrThrow(_cursor, "content_lang");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfRichTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "rich_title");
      final int _cursorIndexOfRichInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "rich_info");
      final int _cursorIndexOfTextBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "text_background");
      final int _cursorIndexOfPollType = CursorUtil.getColumnIndexOrThrow(_cursor, "poll_type");
      final int _cursorIndexOfPollDeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "poll_deadline");
      final int _cursorIndexOfPollOpt = CursorUtil.getColumnIndexOrThrow(_cursor, "poll_opt");
      final int _cursorIndexOfPostEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "post_entity");
      final int _cursorIndexOfRepostRid = CursorUtil.getColumnIndexOrThrow(_cursor, "repost_rid");
      final int _cursorIndexOfRepostType = CursorUtil.getColumnIndexOrThrow(_cursor, "repost_type");
      final int _cursorIndexOfPhotosOpt = CursorUtil.getColumnIndexOrThrow(_cursor, "photos_opt");
      // Presized to the row count. Rows arrive newest first because of ORDER BY createTime DESC,
      // for example createTime 30, then 20, then 10.
      final List<ContentUpload> _result = new ArrayList<ContentUpload>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContentUpload _item;
        // Each row is rebuilt through the no-argument constructor and the setters, the same
        // accessors the insert adapter reads from.
        _item = new ContentUpload();
        final int _tmpCreateTime;
        _tmpCreateTime = _cursor.getInt(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpContentFilePath;
        // getString returns null for a NULL column, so a string field saved as null comes back
        // null.
        _tmpContentFilePath = _cursor.getString(_cursorIndexOfContentFilePath);
        _item.setContentFilePath(_tmpContentFilePath);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _item.setTags(_tmpTags);
        final String _tmpTagHash;
        _tmpTagHash = _cursor.getString(_cursorIndexOfTagHash);
        _item.setTagHash(_tmpTagHash);
        final String _tmpTagsEn;
        _tmpTagsEn = _cursor.getString(_cursorIndexOfTagsEn);
        _item.setTagsEn(_tmpTagsEn);
        final String _tmpThumbFilePath;
        _tmpThumbFilePath = _cursor.getString(_cursorIndexOfThumbFilePath);
        _item.setThumbFilePath(_tmpThumbFilePath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFile_size(_tmpFile_size);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final int _tmpHasLocation;
        _tmpHasLocation = _cursor.getInt(_cursorIndexOfHasLocation);
        _item.setHasLocation(_tmpHasLocation);
        final String _tmpContentLang;
        _tmpContentLang = _cursor.getString(_cursorIndexOfContentLang);
        _item.setContentLang(_tmpContentLang);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final String _tmpRichTitle;
        _tmpRichTitle = _cursor.getString(_cursorIndexOfRichTitle);
        _item.setRichTitle(_tmpRichTitle);
        final String _tmpRichInfo;
        _tmpRichInfo = _cursor.getString(_cursorIndexOfRichInfo);
        _item.setRichInfo(_tmpRichInfo);
        final String _tmpTextBackground;
        _tmpTextBackground = _cursor.getString(_cursorIndexOfTextBackground);
        _item.setTextBackground(_tmpTextBackground);
        final String _tmpPollType;
        _tmpPollType = _cursor.getString(_cursorIndexOfPollType);
        _item.setPollType(_tmpPollType);
        final long _tmpPollDeadline;
        _tmpPollDeadline = _cursor.getLong(_cursorIndexOfPollDeadline);
        _item.setPollDeadline(_tmpPollDeadline);
        final String _tmpPollOpt;
        _tmpPollOpt = _cursor.getString(_cursorIndexOfPollOpt);
        _item.setPollOpt(_tmpPollOpt);
        final String _tmpPostEntity;
        _tmpPostEntity = _cursor.getString(_cursorIndexOfPostEntity);
        _item.setPostEntity(_tmpPostEntity);
        final String _tmpRepostRid;
        _tmpRepostRid = _cursor.getString(_cursorIndexOfRepostRid);
        _item.setRepostRid(_tmpRepostRid);
        final String _tmpRepostType;
        _tmpRepostType = _cursor.getString(_cursorIndexOfRepostType);
        _item.setRepostType(_tmpRepostType);
        final String _tmpPhotosOpt;
        _tmpPhotosOpt = _cursor.getString(_cursorIndexOfPhotosOpt);
        _item.setPhotosOpt(_tmpPhotosOpt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM ContentUpload";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) yields one row with the total, for example 3 for three saved uploads. The 0
      // branch covers a cursor that returns no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
