/*
 * Room's concrete AppDatabase: it creates, validates and opens one SQLite schema of eight tables
 * (schema version 16) and hands out one data-access object per table. createOpenHelper wires a
 * RoomOpenHelper delegate into the configured SQLiteOpenHelper factory. That delegate creates
 * tables on a fresh install, drops them on a destructive migration, and checks every table's live
 * shape against the expected one after a migration. createInvalidationTracker lists the same eight
 * tables so query observers hear about writes. The DAO accessors build each DAO lazily, at most
 * once, and share this database instance with it.
 */
package com.lanreza.starhalo.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclass of AppDatabase whose overrides supply the open helper, the invalidation tracker, table
 * clearing and the DAO instances; the suppression covers the raw and deprecated Room APIs it
 * calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field stays null until its accessor first runs. volatile lets a thread that reads a
  // non-null value without the lock see a fully built DAO.
  private volatile JsonCacheDao _jsonCacheDao;

  private volatile FeedFavoriteDao _feedFavoriteDao;

  private volatile ReDuplicateDao _reDuplicateDao;

  private volatile ContentUploadDao _contentUploadDao;

  private volatile FMessageDao _fMessageDao;

  private volatile FeedListHistoryDao _feedListHistoryDao;

  private volatile RecentUserDao _recentUserDao;

  private volatile TrendingBannerRecordDao _trendingBannerRecordDao;

  // Builds the helper that opens the database file named in the configuration. Room calls this
  // once while it sets up the database; the schema callbacks below run only when the file is
  // actually opened.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed to the delegate (16) is compared with the file's stored version to decide
    // between create, migrate and plain open. The two strings after the delegate are the identity
    // hashes checked against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      // Runs only when the file has no schema yet. IF NOT EXISTS keeps each statement harmless if
      // a table is already there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Rows are unique by the integer keyHashCode alone, not by the key text. A second row with
        // the same keyHashCode conflicts with the first even when key differs, and key and json
        // may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JsonCache` (`keyHashCode` INTEGER NOT NULL, `key` TEXT, `json` TEXT, PRIMARY KEY(`keyHashCode`))");
        // FeedFavorite, ReDuplicate and RecentUser are each keyed by a non-null text id. Every
        // INTEGER column here is NOT NULL, so it maps to a primitive field.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FeedFavorite` (`itemId` TEXT NOT NULL, `type` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`itemId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReDuplicate` (`itemId` TEXT NOT NULL, `type` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`itemId`))");
        // The primary key is createTime, so two uploads with equal createTime values cannot both
        // be stored. The NOT NULL integer columns (duration, width, height, file_size,
        // hasLocation, poll_deadline) must always hold a value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContentUpload` (`createTime` INTEGER NOT NULL, `contentFilePath` TEXT, `tags` TEXT, `tagHash` TEXT, `tagsEn` TEXT, `thumbFilePath` TEXT, `duration` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `title` TEXT, `hasLocation` INTEGER NOT NULL, `content_lang` TEXT, `content_type` TEXT, `rich_title` TEXT, `rich_info` TEXT, `text_background` TEXT, `poll_type` TEXT, `poll_deadline` INTEGER NOT NULL, `poll_opt` TEXT, `post_entity` TEXT, `repost_rid` TEXT, `repost_type` TEXT, `photos_opt` TEXT, PRIMARY KEY(`createTime`))");
        // messageId is the key. The integer id column is NOT NULL but plays no part in the primary
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FMessage` (`messageId` TEXT NOT NULL, `img` TEXT, `text` TEXT, `title` TEXT, `item_id` TEXT, `action` TEXT, `id` INTEGER NOT NULL, `send_time` INTEGER NOT NULL, `receive_time` INTEGER NOT NULL, `show_time` INTEGER NOT NULL, `notify_time` INTEGER NOT NULL, `notify_end_time` INTEGER NOT NULL, `push_type` TEXT, `reach_type` TEXT, `extra` TEXT, PRIMARY KEY(`messageId`))");
        // Rows are keyed by the integer time_index; api_key, json and lang are all nullable text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FeedListHistory` (`time_index` INTEGER NOT NULL, `api_key` TEXT, `json` TEXT, `lang` TEXT, PRIMARY KEY(`time_index`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentUser` (`uid` TEXT NOT NULL, `nickname` TEXT, `avatar` TEXT, `sexual` INTEGER NOT NULL, `verified` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrendingBannerRecord` (`id` TEXT NOT NULL, `real_show_count` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room keeps a one-row bookkeeping table that records which schema the file was built
        // with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id makes INSERT OR REPLACE overwrite the single row rather than add one. The
        // hash written here must equal the first hash passed to RoomOpenHelper, or the next open
        // reports a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd447f4d1c1698674220e3b35805f91f3')");
      }

      // Called when Room discards the schema instead of migrating it. All eight tables are dropped
      // before any callback runs, so callbacks see an empty schema.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `JsonCache`");
        _db.execSQL("DROP TABLE IF EXISTS `FeedFavorite`");
        _db.execSQL("DROP TABLE IF EXISTS `ReDuplicate`");
        _db.execSQL("DROP TABLE IF EXISTS `ContentUpload`");
        _db.execSQL("DROP TABLE IF EXISTS `FMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `FeedListHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `RecentUser`");
        _db.execSQL("DROP TABLE IF EXISTS `TrendingBannerRecord`");
        // mCallbacks is null when no callbacks were registered on the builder. The loop then does
        // nothing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a fresh file. It only forwards to the registered callbacks,
      // in the order they were added.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migrate step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised and before callbacks run,
        // because both may issue queries through this database.
        mDatabase = _db;
        // Sets up the tracker's bookkeeping on this connection so later writes to the eight tables
        // can be detected.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migration steps: it removes Room's FTS sync triggers, so a migration that
      // changes tables does not fire stale triggers.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to restore after migration, because the schema declares no FTS tables or views.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called after a migration. It compares each table's expected definition with what the file
      // holds and stops at the first mismatch, returning false with a message. Room then refuses
      // to open the database, so every change to an entity needs a matching migration. Tables are
      // checked in a fixed order, and a passing result means all eight matched.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity equals the column count: three for JsonCache.
        final HashMap<String, TableInfo.Column> _columnsJsonCache = new HashMap<String, TableInfo.Column>(3);
        // Arguments are name, affinity, notNull, primary-key position (1 = first key column, 0 =
        // not in the key), default value and origin. For example, keyHashCode is INTEGER, NOT NULL
        // and the sole key column.
        _columnsJsonCache.put("keyHashCode", new TableInfo.Column("keyHashCode", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull false matches the lack of NOT NULL on key in the CREATE statement. If the two
        // disagree, validation fails.
        _columnsJsonCache.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJsonCache.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the table must have no foreign keys and no indices. Adding an index to
        // the file without adding it here would fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysJsonCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJsonCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJsonCache = new TableInfo("JsonCache", _columnsJsonCache, _foreignKeysJsonCache, _indicesJsonCache);
        // Reads the live table's columns, foreign keys and indices from the open file. A missing
        // table yields no columns and so never equals the expected info.
        final TableInfo _existingJsonCache = TableInfo.read(_db, "JsonCache");
        // Equality covers every column's type, nullability and key position plus the key and index
        // sets. A renamed or extra column therefore fails.
        if (! _infoJsonCache.equals(_existingJsonCache)) {
          // The message names the table and its entity class and prints both definitions, so the
          // differing column can be found in the log.
          return new RoomOpenHelper.ValidationResult(false, "JsonCache(com.lanreza.starhalo.db.JsonCache).\n"
                  + " Expected:\n" + _infoJsonCache + "\n"
                  + " Found:\n" + _existingJsonCache);
        }
        // FeedFavorite expects three NOT NULL columns, with itemId as its only key column.
        final HashMap<String, TableInfo.Column> _columnsFeedFavorite = new HashMap<String, TableInfo.Column>(3);
        _columnsFeedFavorite.put("itemId", new TableInfo.Column("itemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedFavorite.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedFavorite.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedFavorite = new TableInfo("FeedFavorite", _columnsFeedFavorite, _foreignKeysFeedFavorite, _indicesFeedFavorite);
        final TableInfo _existingFeedFavorite = TableInfo.read(_db, "FeedFavorite");
        if (! _infoFeedFavorite.equals(_existingFeedFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "FeedFavorite(com.lanreza.starhalo.db.FeedFavorite).\n"
                  + " Expected:\n" + _infoFeedFavorite + "\n"
                  + " Found:\n" + _existingFeedFavorite);
        }
        // ReDuplicate has the same shape as FeedFavorite and is checked on its own.
        final HashMap<String, TableInfo.Column> _columnsReDuplicate = new HashMap<String, TableInfo.Column>(3);
        _columnsReDuplicate.put("itemId", new TableInfo.Column("itemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReDuplicate.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReDuplicate.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReDuplicate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReDuplicate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReDuplicate = new TableInfo("ReDuplicate", _columnsReDuplicate, _foreignKeysReDuplicate, _indicesReDuplicate);
        final TableInfo _existingReDuplicate = TableInfo.read(_db, "ReDuplicate");
        if (! _infoReDuplicate.equals(_existingReDuplicate)) {
          return new RoomOpenHelper.ValidationResult(false, "ReDuplicate(com.lanreza.starhalo.db.ReDuplicate).\n"
                  + " Expected:\n" + _infoReDuplicate + "\n"
                  + " Found:\n" + _existingReDuplicate);
        }
        // Twenty-four columns, matching the CREATE statement. Only createTime is in the key.
        final HashMap<String, TableInfo.Column> _columnsContentUpload = new HashMap<String, TableInfo.Column>(24);
        _columnsContentUpload.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("contentFilePath", new TableInfo.Column("contentFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("tagHash", new TableInfo.Column("tagHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("tagsEn", new TableInfo.Column("tagsEn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("thumbFilePath", new TableInfo.Column("thumbFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Column names here must match the CREATE statement exactly, including snake_case ones
        // such as file_size.
        _columnsContentUpload.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("hasLocation", new TableInfo.Column("hasLocation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("content_lang", new TableInfo.Column("content_lang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("rich_title", new TableInfo.Column("rich_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("rich_info", new TableInfo.Column("rich_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("text_background", new TableInfo.Column("text_background", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("poll_type", new TableInfo.Column("poll_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // poll_deadline is NOT NULL, unlike the other poll columns, so a poll-less upload still
        // stores a number here.
        _columnsContentUpload.put("poll_deadline", new TableInfo.Column("poll_deadline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("poll_opt", new TableInfo.Column("poll_opt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("post_entity", new TableInfo.Column("post_entity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("repost_rid", new TableInfo.Column("repost_rid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("repost_type", new TableInfo.Column("repost_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentUpload.put("photos_opt", new TableInfo.Column("photos_opt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentUpload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentUpload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContentUpload = new TableInfo("ContentUpload", _columnsContentUpload, _foreignKeysContentUpload, _indicesContentUpload);
        final TableInfo _existingContentUpload = TableInfo.read(_db, "ContentUpload");
        if (! _infoContentUpload.equals(_existingContentUpload)) {
          return new RoomOpenHelper.ValidationResult(false, "ContentUpload(com.lanreza.starhalo.db.ContentUpload).\n"
                  + " Expected:\n" + _infoContentUpload + "\n"
                  + " Found:\n" + _existingContentUpload);
        }
        // Fifteen columns, with messageId as the key.
        final HashMap<String, TableInfo.Column> _columnsFMessage = new HashMap<String, TableInfo.Column>(15);
        _columnsFMessage.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("img", new TableInfo.Column("img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 0 confirms id is an ordinary NOT NULL integer, not part of the primary key.
        _columnsFMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("send_time", new TableInfo.Column("send_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("receive_time", new TableInfo.Column("receive_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("show_time", new TableInfo.Column("show_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("notify_time", new TableInfo.Column("notify_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("notify_end_time", new TableInfo.Column("notify_end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("push_type", new TableInfo.Column("push_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("reach_type", new TableInfo.Column("reach_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFMessage.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFMessage = new TableInfo("FMessage", _columnsFMessage, _foreignKeysFMessage, _indicesFMessage);
        final TableInfo _existingFMessage = TableInfo.read(_db, "FMessage");
        if (! _infoFMessage.equals(_existingFMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "FMessage(com.lanreza.starhalo.db.FMessage).\n"
                  + " Expected:\n" + _infoFMessage + "\n"
                  + " Found:\n" + _existingFMessage);
        }
        // Four columns, keyed by the integer time_index.
        final HashMap<String, TableInfo.Column> _columnsFeedListHistory = new HashMap<String, TableInfo.Column>(4);
        _columnsFeedListHistory.put("time_index", new TableInfo.Column("time_index", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedListHistory.put("api_key", new TableInfo.Column("api_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedListHistory.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedListHistory.put("lang", new TableInfo.Column("lang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedListHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedListHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedListHistory = new TableInfo("FeedListHistory", _columnsFeedListHistory, _foreignKeysFeedListHistory, _indicesFeedListHistory);
        final TableInfo _existingFeedListHistory = TableInfo.read(_db, "FeedListHistory");
        if (! _infoFeedListHistory.equals(_existingFeedListHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "FeedListHistory(com.lanreza.starhalo.db.FeedListHistory).\n"
                  + " Expected:\n" + _infoFeedListHistory + "\n"
                  + " Found:\n" + _existingFeedListHistory);
        }
        // Six columns. sexual and verified are NOT NULL integers, so they always carry a number.
        final HashMap<String, TableInfo.Column> _columnsRecentUser = new HashMap<String, TableInfo.Column>(6);
        _columnsRecentUser.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentUser.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentUser.put("sexual", new TableInfo.Column("sexual", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentUser.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentUser.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentUser = new TableInfo("RecentUser", _columnsRecentUser, _foreignKeysRecentUser, _indicesRecentUser);
        final TableInfo _existingRecentUser = TableInfo.read(_db, "RecentUser");
        if (! _infoRecentUser.equals(_existingRecentUser)) {
          return new RoomOpenHelper.ValidationResult(false, "RecentUser(com.lanreza.starhalo.db.RecentUser).\n"
                  + " Expected:\n" + _infoRecentUser + "\n"
                  + " Found:\n" + _existingRecentUser);
        }
        // Three columns, keyed by the text id. real_show_count and update_time are NOT NULL
        // integers.
        final HashMap<String, TableInfo.Column> _columnsTrendingBannerRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsTrendingBannerRecord.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrendingBannerRecord.put("real_show_count", new TableInfo.Column("real_show_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrendingBannerRecord.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrendingBannerRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrendingBannerRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrendingBannerRecord = new TableInfo("TrendingBannerRecord", _columnsTrendingBannerRecord, _foreignKeysTrendingBannerRecord, _indicesTrendingBannerRecord);
        final TableInfo _existingTrendingBannerRecord = TableInfo.read(_db, "TrendingBannerRecord");
        if (! _infoTrendingBannerRecord.equals(_existingTrendingBannerRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "TrendingBannerRecord(com.lanreza.starhalo.db.TrendingBannerRecord).\n"
                  + " Expected:\n" + _infoTrendingBannerRecord + "\n"
                  + " Found:\n" + _existingTrendingBannerRecord);
        }
        // Reached only when all eight tables matched, so Room proceeds with the open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d447f4d1c1698674220e3b35805f91f3", "551047c974da3f6beeed36c548d414e4");
    // Binds the file name, context and the callback above into the helper configuration. The
    // callback is what lets RoomOpenHelper run create, migrate and validate on open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder configuration, so whichever SQLite helper
    // implementation it supplies is used. Creating the helper does not open the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tells the tracker which tables to watch, so observable queries re-run after writes to them.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the real table names. A table left out here would never notify its
    // observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "JsonCache","FeedFavorite","ReDuplicate","ContentUpload","FMessage","FeedListHistory","RecentUser","TrendingBannerRecord");
  }

  // Deletes every row from all eight tables and keeps the schema and the version unchanged.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and the vacuum block.
    super.assertNotMainThread();
    // Opening the writable database here may trigger create or migrate if the file has not been
    // opened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so either every table is emptied or, on an exception,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `JsonCache`");
      _db.execSQL("DELETE FROM `FeedFavorite`");
      _db.execSQL("DELETE FROM `ReDuplicate`");
      _db.execSQL("DELETE FROM `ContentUpload`");
      _db.execSQL("DELETE FROM `FMessage`");
      _db.execSQL("DELETE FROM `FeedListHistory`");
      _db.execSQL("DELETE FROM `RecentUser`");
      _db.execSQL("DELETE FROM `TrendingBannerRecord`");
      // Marks the transaction as committed. Without this call endTransaction would roll back every
      // delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is always closed before the cleanup
      // steps.
      super.endTransaction();
      // A full WAL checkpoint writes the deletions back into the main database file so the vacuum
      // can shrink it. The returned cursor is closed right away.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller still holds an outer transaction,
      // the space is left unreclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Lock-checked lazy init: the fast path reads the volatile field without locking. On a miss, the
  // null check is repeated under the lock, so two racing threads still share one
  // JsonCacheDao_Impl.
  @Override
  public JsonCacheDao jsonCacheDao() {
    if (_jsonCacheDao != null) {
      return _jsonCacheDao;
    } else {
      // Locks on this database instance, the same monitor every DAO accessor uses.
      synchronized(this) {
        // The second check is needed because another thread may have built the DAO while this one
        // waited for the lock.
        if(_jsonCacheDao == null) {
          _jsonCacheDao = new JsonCacheDao_Impl(this);
        }
        return _jsonCacheDao;
      }
    }
  }

  // Same once-only lazy pattern, for the FeedFavorite table's DAO.
  @Override
  public FeedFavoriteDao feedFavoriteDao() {
    if (_feedFavoriteDao != null) {
      return _feedFavoriteDao;
    } else {
      synchronized(this) {
        if(_feedFavoriteDao == null) {
          _feedFavoriteDao = new FeedFavoriteDao_Impl(this);
        }
        return _feedFavoriteDao;
      }
    }
  }

  // Same once-only lazy pattern, for the ReDuplicate table's DAO.
  @Override
  public ReDuplicateDao reDuplicateDao() {
    if (_reDuplicateDao != null) {
      return _reDuplicateDao;
    } else {
      synchronized(this) {
        if(_reDuplicateDao == null) {
          _reDuplicateDao = new ReDuplicateDao_Impl(this);
        }
        return _reDuplicateDao;
      }
    }
  }

  // Same once-only lazy pattern, for the ContentUpload table's DAO.
  @Override
  public ContentUploadDao contentUploadDao() {
    if (_contentUploadDao != null) {
      return _contentUploadDao;
    } else {
      synchronized(this) {
        if(_contentUploadDao == null) {
          _contentUploadDao = new ContentUploadDao_Impl(this);
        }
        return _contentUploadDao;
      }
    }
  }

  // Same once-only lazy pattern, for the FMessage table's DAO.
  @Override
  public FMessageDao fMessageDao() {
    if (_fMessageDao != null) {
      return _fMessageDao;
    } else {
      synchronized(this) {
        if(_fMessageDao == null) {
          _fMessageDao = new FMessageDao_Impl(this);
        }
        return _fMessageDao;
      }
    }
  }

  // Same once-only lazy pattern, for the FeedListHistory table's DAO.
  @Override
  public FeedListHistoryDao feedListHistoryDao() {
    if (_feedListHistoryDao != null) {
      return _feedListHistoryDao;
    } else {
      synchronized(this) {
        if(_feedListHistoryDao == null) {
          _feedListHistoryDao = new FeedListHistoryDao_Impl(this);
        }
        return _feedListHistoryDao;
      }
    }
  }

  // Same once-only lazy pattern, for the RecentUser table's DAO.
  @Override
  public RecentUserDao recentUserDao() {
    if (_recentUserDao != null) {
      return _recentUserDao;
    } else {
      synchronized(this) {
        if(_recentUserDao == null) {
          _recentUserDao = new RecentUserDao_Impl(this);
        }
        return _recentUserDao;
      }
    }
  }

  // Same once-only lazy pattern, for the TrendingBannerRecord table's DAO. Callers reach it
  // through this method name, which lacks the Dao suffix used by the other accessors.
  @Override
  public TrendingBannerRecordDao trendingBannerRecord() {
    if (_trendingBannerRecordDao != null) {
      return _trendingBannerRecordDao;
    } else {
      synchronized(this) {
        if(_trendingBannerRecordDao == null) {
          _trendingBannerRecordDao = new TrendingBannerRecordDao_Impl(this);
        }
        return _trendingBannerRecordDao;
      }
    }
  }
}
