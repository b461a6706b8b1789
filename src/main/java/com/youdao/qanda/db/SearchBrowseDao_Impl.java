package com.youdao.qanda.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;
import com.youdao.qanda.entity.SearchBrowseItem;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Written by hand in the form that Room 1.1.1's compiler generates for SearchBrowseDao.
 */
@SuppressWarnings("unchecked")
public class SearchBrowseDao_Impl implements SearchBrowseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSearchBrowseItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SearchBrowseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchBrowseItem = new EntityInsertionAdapter<SearchBrowseItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `search_browse`(`item_id`,`type`,`title`,`content`,`agree_count`,`reply_count`,`focus_count`,`update_time`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchBrowseItem value) {
        if (value.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getAgreeCount());
        stmt.bindLong(6, value.getReplyCount());
        stmt.bindLong(7, value.getFocusCount());
        stmt.bindLong(8, value.getUpdateTime());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM search_browse";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(SearchBrowseItem... items) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchBrowseItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SearchBrowseItem>> getAll() {
    final String _sql = "SELECT * FROM search_browse ORDER BY update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<SearchBrowseItem>>() {
      private Observer _observer;

      @Override
      protected List<SearchBrowseItem> compute() {
        if (_observer == null) {
          _observer = new Observer("search_browse") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("item_id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfAgreeCount = _cursor.getColumnIndexOrThrow("agree_count");
          final int _cursorIndexOfReplyCount = _cursor.getColumnIndexOrThrow("reply_count");
          final int _cursorIndexOfFocusCount = _cursor.getColumnIndexOrThrow("focus_count");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
          final List<SearchBrowseItem> _result = new ArrayList<SearchBrowseItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SearchBrowseItem _item;
            _item = new SearchBrowseItem();
            _item.setItemId(_cursor.getString(_cursorIndexOfItemId));
            _item.setType(_cursor.getString(_cursorIndexOfType));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _item.setContent(_cursor.getString(_cursorIndexOfContent));
            _item.setAgreeCount(_cursor.getInt(_cursorIndexOfAgreeCount));
            _item.setReplyCount(_cursor.getInt(_cursorIndexOfReplyCount));
            _item.setFocusCount(_cursor.getInt(_cursorIndexOfFocusCount));
            _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
