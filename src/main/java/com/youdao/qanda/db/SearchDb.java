package com.youdao.qanda.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.youdao.qanda.entity.SearchBrowseItem;
import com.youdao.qanda.entity.SearchHistoryItem;

/**
 * The Q&A search database ("wenda-search", opened by SearchDbHelper): searched keywords and
 * browsed questions and answers. SearchDb_Impl is written in the form Room's compiler generates.
 */
@Database(entities = {SearchHistoryItem.class, SearchBrowseItem.class}, version = 1, exportSchema = false)
public abstract class SearchDb extends RoomDatabase {
    public abstract SearchHistoryDao searchHistoryDao();

    public abstract SearchBrowseDao searchBrowseDao();
}
