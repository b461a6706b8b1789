package com.youdao.wordbook.ui.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.youdao.dict.R;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.model.YDLocalDictEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A wrong spelling is marked wrong and sets no best time; a right one records the time. */
@RunWith(RobolectricTestRunner.class)
public class SpellPracticeFragmentTest {

    private static void spell(EditText input, String typed) {
        long now = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        input.setText(typed);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The score shows when the timer's 300 ms slide ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static int iconOf(EditText input) {
        return shadowOf(input.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void wrongSpellingSetsNoBestTime() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeActivity.class)
                .putExtra(PracticeActivity.WORD_BUNDLE_KEY, YDLocalDictEntity.getEmptyEntity("banana"))
                .putExtra(PracticeActivity.PRACTICE_MODE, PracticeActivity.PRACTICE_SPELL)
                .putExtra(PracticeActivity.SHOW_ONLY_FLAG, true);
        PracticeActivity screen = Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.et_input);

        spell(input, "banan");
        assertEquals(R.drawable.ic_spell_wrong_alert, iconOf(input));
        assertEquals(-1, WordbookDataStore.getInstance().getSpellScore("banana"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        spell(input, "banana");
        assertEquals(R.drawable.ic_spell_right_alert, iconOf(input));
        assertTrue(WordbookDataStore.getInstance().getSpellScore("banana") >= 0);
    }
}
