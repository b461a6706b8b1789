package com.youdao.qanda.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.youdao.qanda.entity.SearchHistoryItem;

import java.util.List;

@Dao
public interface SearchHistoryDao {
    @Query("SELECT * FROM search_history ORDER BY update_time DESC")
    LiveData<List<SearchHistoryItem>> getAll();

    @Query("SELECT * FROM search_history WHERE title = :title")
    List<SearchHistoryItem> check(String title);

    @Insert
    void insertAll(SearchHistoryItem... items);

    @Update
    void updateAll(SearchHistoryItem... items);

    @Query("DELETE FROM search_history")
    void deleteAll();
}
