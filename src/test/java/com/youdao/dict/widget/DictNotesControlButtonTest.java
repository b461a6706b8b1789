package com.youdao.dict.widget;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.wordbook.model.Wordbook;
import com.youdao.wordbook.task.LoadWordbookListTask;
import com.youdao.wordbook.task.WordbookListLoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The result page's add button puts the word into the wordbook, and the wordbook list load
 * (LoadWordbookListTask over the notes store) then lists the book holding it.
 */
@RunWith(RobolectricTestRunner.class)
public class DictNotesControlButtonTest {

    private List<Wordbook> loaded;

    @Test
    public void addedWordIsListedInItsWordbook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With auto-add on, the click adds to the default wordbook without asking.
        PreferenceUtil.putBoolean("note_auto_add", true);
        PreferenceUtil.putString("wordbook.default", "GRE");

        DictNotesControlButton button = new DictNotesControlButton(app);
        DictNotesController control = new DictNotesController(app);
        control.setToNote("apple", "n. 苹果", "'æpl");
        button.setNoteController(control);
        button.notifyBtnStateChange();
        assertTrue(button.performClick());
        assertTrue(control.inNotes());

        new LoadWordbookListTask(new WordbookListLoadListener() {
            @Override
            public void onPreLoadWordbookList() {
            }

            @Override
            public void onPostLoadWordbookList(List<Wordbook> wordbooks) {
                loaded = wordbooks;
            }
        }).execute();
        idleUntil(() -> loaded != null);
        assertNotNull(loaded);
        // The summary entry first, then the default (empty) book, then "GRE" with the word.
        assertEquals(null, loaded.get(0).tag);
        assertEquals(1, loaded.get(0).count);
        Wordbook gre = null;
        for (Wordbook book : loaded) {
            if ("GRE".equals(book.tag)) {
                gre = book;
            }
        }
        assertNotNull(gre);
        assertEquals(1, gre.count);
    }
}
