package com.youdao.wordbook.ui;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.wordbook.model.Wordbook;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** A word chosen in the word list is moved into a group on the groups screen the list opens. */
@RunWith(RobolectricTestRunner.class)
public class WordbookGroupActivityTest {

    private final WordbookDataStore store = WordbookDataStore.getInstance();

    @After
    public void removeWordAndGroup() {
        store.deleteWord("kiwi");
        store.removeWordbook("fruit");
    }

    @Test
    public void wordIsMovedIntoTheChosenGroup() throws Exception {
        store.addNewWordbook("fruit");
        store.addWord("kiwi", "n. 猕猴桃", "", "", false);

        // As WordListActivity.gotoAddGroupActivity hands the chosen words over.
        Activity list = Robolectric.setupActivity(Activity.class);
        DictApplication.getInstance().setCachedData(WordListActivity.CACHED_KEY,
                new ArrayList<>(Collections.singletonList("kiwi")));
        WordbookGroupActivity.goToWordbookGroupActivity(list, "", WordListActivity.CACHED_KEY, 1);
        WordbookGroupActivity groups = Robolectric.buildActivity(WordbookGroupActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        ListView shown = (ListView) groups.findViewById(R.id.drag_sort_listview);
        idleUntil(() -> shown.getAdapter().getCount() > 0);
        int fruit = -1;
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            if ("fruit".equals(((Wordbook) shown.getAdapter().getItem(i)).tag)) {
                fruit = i;
            }
        }
        assertTrue(shown.performItemClick(null, fruit, fruit));
        idleUntil(() -> groups.isFinishing());
        assertTrue(groups.isFinishing());
        assertEquals(1, store.getWordCountByTag("fruit", null, false));
    }
}
