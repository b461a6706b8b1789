package com.youdao.wordbook.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.TestLoops;
import com.youdao.dict.common.wordbook.WordbookDatabaseHelper;
import com.youdao.dict.common.wordbook.WordbookDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The edit screen opens for a stored word that has no phonetic, as a synced word without one. */
@RunWith(RobolectricTestRunner.class)
public class EditWordExplainActivityTest {

    @Test
    public void wordWithoutPhoneticOpens() throws Exception {
        TestLoops.freshNotesStores();
        Application app = RuntimeEnvironment.getApplication();
        WordbookDataStore.getInstance().addWord("pear", "n. 梨", "", "", false);
        new WordbookDatabaseHelper(app).getWritableDatabase()
                .execSQL("UPDATE notes SET phonetic = NULL WHERE word = ?", new Object[]{"pear"});

        EditWordExplainActivity screen = Robolectric.buildActivity(EditWordExplainActivity.class,
                new Intent(app, EditWordExplainActivity.class).putExtra("name", "pear")).setup().get();
        assertEquals("pear", ((TextView) screen.findViewById(R.id.edit_word_name)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.edit_word_phonetic)).getText().toString());
    }
}
