/*
 * Supplies the open helper, invalidation tracker and DAO for the statistics database.
 * createOpenHelper wires a RoomOpenHelper delegate for schema version 1. The delegate creates the
 * cache table and Room's master table, drops the cache table when asked, forwards create and open
 * events to registered callbacks, and checks an existing table against the expected shape. The DAO
 * is created once on demand and then shared.
 */
package com.ixnobex.feature.statistics.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class StatisticsDataBase_Impl extends StatisticsDataBase {
  private volatile LocalCacheDao _localCacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalCache` (`time_index` INTEGER NOT NULL, `data_json` TEXT, PRIMARY KEY(`time_index`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored identity hash with the one passed to RoomOpenHelper, to detect
        // a schema that changed without a version bump.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ece8f50b9438d5e72cc20779d4100510\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `LocalCache`");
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
        // mDatabase is assigned first, so the database handle is set before tracker setup and
        // callbacks run on the newly opened database.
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
        // Expected shape: time_index is INTEGER NOT NULL at primary-key position 1, data_json is
        // nullable TEXT with no key position, and there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsLocalCache = new HashMap<String, TableInfo.Column>(2);
        _columnsLocalCache.put("time_index", new TableInfo.Column("time_index", "INTEGER", true, 1));
        _columnsLocalCache.put("data_json", new TableInfo.Column("data_json", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalCache = new TableInfo("LocalCache", _columnsLocalCache, _foreignKeysLocalCache, _indicesLocalCache);
        final TableInfo _existingLocalCache = TableInfo.read(_db, "LocalCache");
        // Any mismatch with the table read from disk throws, and the message lists both shapes.
        if (! _infoLocalCache.equals(_existingLocalCache)) {
          throw new IllegalStateException("Migration didn't properly handle LocalCache(com.ixnobex.feature.statistics.db.LocalCache).\n"
                  + " Expected:\n" + _infoLocalCache + "\n"
                  + " Found:\n" + _existingLocalCache);
        }
      }
    }, "ece8f50b9438d5e72cc20779d4100510", "061a5519d328963d8ea54243f9c79710");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "LocalCache");
  }

  @Override
  public void clearAllTables() {
    // Clearing must run off the main thread; this check throws otherwise.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `LocalCache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint is forced. VACUUM runs only when no
      // transaction is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LocalCacheDao localCacheDao() {
    // Double-checked locking on the volatile field: once the field is set, the fast path skips the
    // lock, and the recheck inside synchronized stops two threads from each building a DAO.
    if (_localCacheDao != null) {
      return _localCacheDao;
    } else {
      synchronized(this) {
        if(_localCacheDao == null) {
          _localCacheDao = new LocalCacheDaoImpl(this);
        }
        return _localCacheDao;
      }
    }
  }
}
