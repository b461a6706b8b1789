package com.youdao.wordbook.ui;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.widget.DictNotesControlButton;
import com.youdao.wordbook.adapter.WordListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A word added with the result page's button shows in the word list screen the "My" page opens. */
@RunWith(RobolectricTestRunner.class)
public class WordListActivityTest {

    @Test
    public void addedWordIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.putBoolean("note_auto_add", true);
        DictNotesControlButton button = new DictNotesControlButton(app);
        DictNotesController control = new DictNotesController(app);
        control.setToNote("apple", "n. 苹果", "'æpl");
        button.setNoteController(control);
        button.notifyBtnStateChange();
        assertTrue(button.performClick());

        WordListActivity screen = Robolectric.buildActivity(WordListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        WordListAdapter adapter = (WordListAdapter) list.getAdapter();
        idleUntil(() -> adapter.getWordCount() > 0);
        assertEquals(1, adapter.getWordCount());
        boolean listed = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            listed |= "apple".equals(adapter.getItem(i).getWord());
        }
        assertTrue(listed);
        // The notes store outlives the test; a second click takes the word out again.
        assertTrue(button.performClick());
    }
}
