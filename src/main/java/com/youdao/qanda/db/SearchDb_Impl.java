package com.youdao.qanda.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Callback;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.RoomOpenHelper.Delegate;
import android.arch.persistence.room.util.TableInfo;
import android.arch.persistence.room.util.TableInfo.Column;
import android.arch.persistence.room.util.TableInfo.ForeignKey;
import android.arch.persistence.room.util.TableInfo.Index;
import java.lang.IllegalStateException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Written by hand in the form that Room 1.1.1's compiler generates for SearchDb (the build runs no
 * annotation processor).
 */
@SuppressWarnings("unchecked")
public class SearchDb_Impl extends SearchDb {
  private volatile SearchHistoryDao _searchHistoryDao;

  private volatile SearchBrowseDao _searchBrowseDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `update_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_browse` (`item_id` TEXT NOT NULL, `type` TEXT, `title` TEXT, `content` TEXT, `agree_count` INTEGER NOT NULL, `reply_count` INTEGER NOT NULL, `focus_count` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`item_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5b0f3c2e8a1d4f6b9c7e2a0d1f3b5c7e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `search_history`");
        _db.execSQL("DROP TABLE IF EXISTS `search_browse`");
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
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsSearchHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSearchHistory.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsSearchHistory.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "search_history");
        if (! _infoSearchHistory.equals(_existingSearchHistory)) {
          throw new IllegalStateException("Migration didn't properly handle search_history(com.youdao.qanda.entity.SearchHistoryItem).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchBrowse = new HashMap<String, TableInfo.Column>(8);
        _columnsSearchBrowse.put("item_id", new TableInfo.Column("item_id", "TEXT", true, 1));
        _columnsSearchBrowse.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsSearchBrowse.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsSearchBrowse.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsSearchBrowse.put("agree_count", new TableInfo.Column("agree_count", "INTEGER", true, 0));
        _columnsSearchBrowse.put("reply_count", new TableInfo.Column("reply_count", "INTEGER", true, 0));
        _columnsSearchBrowse.put("focus_count", new TableInfo.Column("focus_count", "INTEGER", true, 0));
        _columnsSearchBrowse.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchBrowse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchBrowse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchBrowse = new TableInfo("search_browse", _columnsSearchBrowse, _foreignKeysSearchBrowse, _indicesSearchBrowse);
        final TableInfo _existingSearchBrowse = TableInfo.read(_db, "search_browse");
        if (! _infoSearchBrowse.equals(_existingSearchBrowse)) {
          throw new IllegalStateException("Migration didn't properly handle search_browse(com.youdao.qanda.entity.SearchBrowseItem).\n"
                  + " Expected:\n" + _infoSearchBrowse + "\n"
                  + " Found:\n" + _existingSearchBrowse);
        }
      }
    }, "5b0f3c2e8a1d4f6b9c7e2a0d1f3b5c7e", "a8e4f1c96b2d07e35f4a9c1b8d6e2f70");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "search_history","search_browse");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `search_history`");
      _db.execSQL("DELETE FROM `search_browse`");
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
  public SearchHistoryDao searchHistoryDao() {
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDao_Impl(this);
        }
        return _searchHistoryDao;
      }
    }
  }

  @Override
  public SearchBrowseDao searchBrowseDao() {
    if (_searchBrowseDao != null) {
      return _searchBrowseDao;
    } else {
      synchronized(this) {
        if(_searchBrowseDao == null) {
          _searchBrowseDao = new SearchBrowseDao_Impl(this);
        }
        return _searchBrowseDao;
      }
    }
  }
}
