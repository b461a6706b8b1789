package com.youdao.wordbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.youdao.dict.TestLoops.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.TestLoops;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.widget.VerticalViewPager;
import com.youdao.wordbook.ui.practice.PracticeActivity;
import com.youdao.wordbook.ui.practice.ReviewExamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A word added to the wordbook is studied on a card, practised from its card and reviewed. */
@RunWith(RobolectricTestRunner.class)
public class CardStudyActivityTest {

    private final boolean toPlan = PreferenceSetting.getInstance().getBoolean("note_auto_add_to_rem_plan");
    private DictNotesController control;

    @Before
    public void freshStores() throws Exception {
        TestLoops.freshNotesStores();
    }

    @After
    public void removeWord() {
        // The notes store and the settings outlive the test.
        control.removeFromNote();
        PreferenceSetting.getInstance().putBoolean("note_auto_add_to_rem_plan", toPlan);
    }

    @Test
    public void addedWordIsStudiedPractisedAndReviewed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Added as the result page adds it, into the review plan.
        PreferenceSetting.getInstance().putBoolean("note_auto_add_to_rem_plan", true);
        control = new DictNotesController(app);
        control.setToNote("apple", "n. 苹果", "'æpl");
        control.addToNote();

        WordListActivity list = Robolectric.buildActivity(WordListActivity.class).setup().get();
        assertTrue(list.findViewById(R.id.card_study).performClick());
        Intent toCards = shadowOf(list).getNextStartedActivity();
        final CardStudyActivity cards = Robolectric.buildActivity(CardStudyActivity.class, toCards).setup().get();
        final VerticalViewPager pager = (VerticalViewPager) cards.findViewById(R.id.viewpager_card);
        idleUntil(() -> pager.getAdapter().getCount() > 0);
        assertEquals(2, pager.getAdapter().getCount());
        Fragment card = cards.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        final TextView word = (TextView) card.getView().findViewById(R.id.tv_word);
        idleUntil(() -> "apple".equals(word.getText().toString()));
        assertEquals("apple", word.getText().toString());

        assertTrue(card.getView().findViewById(R.id.bottom_bar_middle).performClick());
        Intent toPractice = shadowOf(cards).getNextStartedActivity();
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class, toPractice).setup().get();
        assertTrue(((ViewPager) practice.findViewById(R.id.viewpager)).getAdapter().getCount() > 0);

        assertTrue(list.findViewById(R.id.review_exam).performClick());
        Intent toReview = shadowOf(list).getNextStartedActivity();
        assertEquals(ReviewExamActivity.class.getName(), toReview.getComponent().getClassName());
        ReviewExamActivity review = Robolectric.buildActivity(ReviewExamActivity.class, toReview).setup().get();
        View remember = review.findViewById(R.id.remember);
        idleUntil(() -> remember.isShown());
        assertTrue(remember.performClick());
        assertEquals(View.VISIBLE, review.findViewById(R.id.today_finish_view_group).getVisibility());
        // Remembered, the word moves to the next step of the plan and is not due now.
        assertFalse(WordbookDataStore.getInstance().getNeedToRemList(null).contains("apple"));
    }
}
