package com.youdao.wordbook.adapter;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.youdao.dict.TestLoops;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.review.NoteStatusChecker.ReviewStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * A word forgotten in the review stays in the group and, even when remembered later, drops back to
 * the half-hour step, while a word remembered at once moves up to the twelve-hour step.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewExamAdapterTest {

    private WordbookDataStore store;

    @Before
    public void freshStores() throws Exception {
        TestLoops.freshNotesStores();
        store = WordbookDataStore.getInstance();
    }

    @After
    public void removeWords() {
        store.deleteWord("pear");
        store.deleteWord("plum");
    }

    private int statusOf(String word) {
        Cursor c = store.getWordByTag(new String[]{"notes.word", "rem_status"}, null, null);
        try {
            while (c.moveToNext()) {
                if (word.equals(c.getString(0))) {
                    return c.getInt(1);
                }
            }
            return ReviewStatus.NOT_IN_REVIEW_PLAN;
        } finally {
            c.close();
        }
    }

    @Test
    public void forgottenWordStaysAndDropsBackToTheHalfHourStep() {
        store.addWord("pear", "n. 梨", "", "", true);
        store.addWord("plum", "n. 李子", "", "", true);
        // Both were remembered in an earlier review.
        ReviewPlanDataBaseOperator.getInstance().remember("pear");
        ReviewPlanDataBaseOperator.getInstance().remember("plum");
        assertEquals(ReviewStatus.STATUS_1, statusOf("pear"));

        ReviewExamAdapter exam = new ReviewExamAdapter(RuntimeEnvironment.getApplication());
        exam.setData(Arrays.asList("pear", "plum"));
        exam.getItem(0);
        exam.forget();
        assertEquals(2, exam.getCount());
        exam.remember();
        exam.remember();
        assertEquals(0, exam.getCount());

        assertEquals(ReviewStatus.STATUS_1, statusOf("pear"));
        assertEquals(ReviewStatus.STATUS_2, statusOf("plum"));
        assertEquals(Collections.emptyList(), store.getNeedToRemList(null));
    }

    @Test
    public void addingAllWordsWhileAGroupIsPickedPutsThemInThePlan() {
        store.addWord("pear", "n. 梨", "", "fruit", false);
        ReviewPlanDataBaseOperator plan = ReviewPlanDataBaseOperator.getInstance();
        plan.setTag("fruit");
        plan.addAllNoteIntoPlan();
        assertEquals(ReviewStatus.STATUS_0, statusOf("pear"));
    }
}
