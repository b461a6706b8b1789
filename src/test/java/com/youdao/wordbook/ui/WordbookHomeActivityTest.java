package com.youdao.wordbook.ui;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.history.HistoryOperator;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.model.WordHistory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The home screen counts the query history stored by an earlier run, which it loads itself. */
@RunWith(RobolectricTestRunner.class)
public class WordbookHomeActivityTest {

    @After
    public void forgetHistory() throws Exception {
        newRun();
    }

    /** The history singleton made again starts empty, as after the app starts. */
    private static void newRun() throws Exception {
        Field instance = QueryWordsHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void storedHistoryIsCounted() throws Exception {
        HistoryOperator.getInstance().saveHistory("querywords", new ArrayList<>(Arrays.asList(
                new WordHistory("apple", "n. 苹果", 0).toJSONString(),
                new WordHistory("pear", "n. 梨", 0).toJSONString())));
        newRun();

        WordbookHomeActivity home = Robolectric.buildActivity(WordbookHomeActivity.class).setup().get();
        final TextView count = (TextView) home.findViewById(R.id.wordbook_history_num);
        final String two = home.getString(R.string.query_word_num_format, 2);
        idleUntil(() -> two.equals(count.getText().toString()));
        assertEquals(two, count.getText().toString());
    }
}
