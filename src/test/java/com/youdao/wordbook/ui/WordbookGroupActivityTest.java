package com.youdao.wordbook.ui;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
        store.removeWordbook("nuts");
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

    @Test
    public void aGroupDraggedByItsHandleMovesToWhereItIsLetGo() throws Exception {
        store.addNewWordbook("fruit");
        store.addNewWordbook("nuts");

        // As WordListActivity opens the groups to edit them.
        Activity list = Robolectric.setupActivity(Activity.class);
        WordbookGroupActivity.goToWordbookGroupActivity(list, WordbookGroupActivity.WBGroupMode.EDIT_GROUP, 3);
        WordbookGroupActivity groups = Robolectric.buildActivity(WordbookGroupActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
        ListView shown = (ListView) groups.findViewById(R.id.drag_sort_listview);
        idleUntil(() -> shown.getChildCount() > 1);
        int last = shown.getAdapter().getCount() - 1;
        Wordbook first = (Wordbook) shown.getAdapter().getItem(0);

        int[] handle = new int[2];
        View handleView = shown.getChildAt(0).findViewById(R.id.drag_handle);
        handleView.getLocationInWindow(handle);
        int[] target = new int[2];
        View lastRow = shown.getChildAt(last);
        lastRow.getLocationInWindow(target);
        float x = handle[0] + handleView.getWidth() / 2f;
        touch(groups, MotionEvent.ACTION_DOWN, x, handle[1] + handleView.getHeight() / 2f);
        touch(groups, MotionEvent.ACTION_MOVE, x, target[1] + lastRow.getHeight() / 2f);
        touch(groups, MotionEvent.ACTION_UP, x, target[1] + lastRow.getHeight() / 2f);

        assertEquals(first, shown.getAdapter().getItem(last));
    }

    private static void touch(Activity screen, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
    }
}
