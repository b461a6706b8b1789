package com.youdao.qanda.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.youdao.qanda.entity.SearchBrowseItem;

import java.util.List;

@Dao
public interface SearchBrowseDao {
    @Query("SELECT * FROM search_browse ORDER BY update_time DESC")
    LiveData<List<SearchBrowseItem>> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(SearchBrowseItem... items);

    @Query("DELETE FROM search_browse")
    void deleteAll();
}
