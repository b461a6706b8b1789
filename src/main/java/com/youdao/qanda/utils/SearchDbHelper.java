/*
 * Lazily builds one Room database named "wenda-search" on the first get call and returns that same
 * instance afterward; synchronized keeps concurrent first calls from building two.
 */
package com.youdao.qanda.utils;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.youdao.qanda.db.SearchDb;

public class SearchDbHelper {
    private static SearchDb searchDb;

    private SearchDbHelper() {

    }

    public static synchronized SearchDb get(Context context) {
        if (searchDb == null) {
            searchDb = Room.databaseBuilder(context.getApplicationContext(), SearchDb.class, "wenda-search").build();
        }
        return searchDb;
    }
}
