package com.youdao.qanda.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.youdao.qanda.entity.SearchHistoryItem;
import com.youdao.qanda.utils.SearchDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A Q&A search stored in the Room history as the search screen stores it, then read back by the list it observes. */
@RunWith(RobolectricTestRunner.class)
public class SearchDbTest {

    @Test
    public void searchIsStoredInHistoryAndShownAgain() throws Exception {
        final SearchDb db = SearchDbHelper.get(RuntimeEnvironment.getApplication());
        // Room refuses the main thread; the search screen stores from an AsyncTask, this from a thread.
        Thread store = new Thread(new Runnable() {
            @Override
            public void run() {
                if (db.searchHistoryDao().check("subjunctive mood").isEmpty()) {
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.setTitle("subjunctive mood");
                    db.searchHistoryDao().insertAll(item);
                }
            }
        });
        store.start();
        store.join();

        LiveData<List<SearchHistoryItem>> history = db.searchHistoryDao().getAll();
        final List<SearchHistoryItem> shown = new ArrayList<>();
        history.observeForever(new Observer<List<SearchHistoryItem>>() {
            @Override
            public void onChanged(@Nullable List<SearchHistoryItem> items) {
                shown.clear();
                shown.addAll(items);
            }
        });
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, shown.size());
        assertEquals("subjunctive mood", shown.get(0).getTitle());
    }
}
