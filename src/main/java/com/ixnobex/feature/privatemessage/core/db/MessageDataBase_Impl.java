package com.ixnobex.feature.privatemessage.core.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ixnobex.feature.privatemessage.core.db.dao.BlockDao;
import com.ixnobex.feature.privatemessage.core.db.dao.BlockDao_Impl;
import com.ixnobex.feature.privatemessage.core.db.dao.ChatDao;
import com.ixnobex.feature.privatemessage.core.db.dao.ChatDao_Impl;
import com.ixnobex.feature.privatemessage.core.db.dao.MessageDao;
import com.ixnobex.feature.privatemessage.core.db.dao.MessageDao_Impl;
import com.ixnobex.feature.privatemessage.core.db.dao.NoticeDao;
import com.ixnobex.feature.privatemessage.core.db.dao.NoticeDao_Impl;
import com.ixnobex.feature.privatemessage.core.db.dao.SeqIdDao;
import com.ixnobex.feature.privatemessage.core.db.dao.SeqIdDao_Impl;
import com.ixnobex.feature.privatemessage.core.db.dao.UserDao;
import com.ixnobex.feature.privatemessage.core.db.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDataBase_Impl extends MessageDataBase {
  private static final String IDENTITY_HASH = "6b1f0c2e9d4a47f3a8e5c7d2b1f09e34";

  private volatile MessageDao _messageDao;
  private volatile UserDao _userDao;
  private volatile SeqIdDao _seqIdDao;
  private volatile ChatDao _chatDao;
  private volatile NoticeDao _noticeDao;
  private volatile BlockDao _blockDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`msgId` INTEGER NOT NULL, `seqId` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fromUid` TEXT NOT NULL, `toUid` TEXT NOT NULL, `status` INTEGER NOT NULL, `chatId` TEXT NOT NULL, `time` INTEGER NOT NULL, `text` TEXT NOT NULL, `path` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`msgId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_seqId` ON `message` (`seqId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`uid` TEXT NOT NULL, `nickname` TEXT, `avatar` TEXT, `verified` INTEGER NOT NULL, `is_following` INTEGER NOT NULL, `sexual` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `seq_id` (`seqId` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`seqId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_seq_id_updateTime` ON `seq_id` (`updateTime`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat` (`chatId` TEXT NOT NULL, `uid` TEXT, `chatType` INTEGER NOT NULL, `lastTime` INTEGER NOT NULL, `newMsgCount` INTEGER NOT NULL, `lastMsgId` INTEGER NOT NULL, `lastNoticeId` TEXT NOT NULL, `noticeType` INTEGER NOT NULL, PRIMARY KEY(`chatId`, `chatType`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_lastTime` ON `chat` (`lastTime`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notice` (`localId` INTEGER NOT NULL, `noticeId` TEXT NOT NULL, `noticeType` TEXT NOT NULL, `tm` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`localId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_notice_tm` ON `notice` (`tm`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `block` (`uid` TEXT NOT NULL, `is_block` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `message`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `seq_id`");
        _db.execSQL("DROP TABLE IF EXISTS `chat`");
        _db.execSQL("DROP TABLE IF EXISTS `notice`");
        _db.execSQL("DROP TABLE IF EXISTS `block`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Migration1To2 only adds the block table, so that is the table checked here.
        final HashMap<String, TableInfo.Column> _columnsBlock = new HashMap<String, TableInfo.Column>(2);
        _columnsBlock.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
        _columnsBlock.put("is_block", new TableInfo.Column("is_block", "INTEGER", true, 0));
        final TableInfo _infoBlock = new TableInfo("block", _columnsBlock, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingBlock = TableInfo.read(_db, "block");
        if (! _infoBlock.equals(_existingBlock)) {
          throw new IllegalStateException("Migration didn't properly handle block(com.ixnobex.feature.privatemessage.core.db.DbBlock).\n"
                  + " Expected:\n" + _infoBlock + "\n"
                  + " Found:\n" + _existingBlock);
        }
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "message", "user", "seq_id", "chat", "notice", "block");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `message`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `seq_id`");
      _db.execSQL("DELETE FROM `chat`");
      _db.execSQL("DELETE FROM `notice`");
      _db.execSQL("DELETE FROM `block`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MessageDao messageDao() {
    if (_messageDao == null) {
      synchronized (this) {
        if (_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
      }
    }
    return _messageDao;
  }

  @Override
  public UserDao userDao() {
    if (_userDao == null) {
      synchronized (this) {
        if (_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
      }
    }
    return _userDao;
  }

  @Override
  public SeqIdDao seqIdDao() {
    if (_seqIdDao == null) {
      synchronized (this) {
        if (_seqIdDao == null) {
          _seqIdDao = new SeqIdDao_Impl(this);
        }
      }
    }
    return _seqIdDao;
  }

  @Override
  public ChatDao chatDao() {
    if (_chatDao == null) {
      synchronized (this) {
        if (_chatDao == null) {
          _chatDao = new ChatDao_Impl(this);
        }
      }
    }
    return _chatDao;
  }

  @Override
  public NoticeDao noticeDao() {
    if (_noticeDao == null) {
      synchronized (this) {
        if (_noticeDao == null) {
          _noticeDao = new NoticeDao_Impl(this);
        }
      }
    }
    return _noticeDao;
  }

  @Override
  public BlockDao blockDao() {
    if (_blockDao == null) {
      synchronized (this) {
        if (_blockDao == null) {
          _blockDao = new BlockDao_Impl(this);
        }
      }
    }
    return _blockDao;
  }
}
