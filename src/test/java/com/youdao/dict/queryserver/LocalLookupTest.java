package com.youdao.dict.queryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.youdao.dict.env.Env;
import com.youdao.dict.model.YDLocalDictEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A word looked up in the shipped local dictionary (assets/dict_simple/localdict.txt). */
@RunWith(RobolectricTestRunner.class)
public class LocalLookupTest {

    @Test
    public void localDictionaryAnswersAShippedWord() {
        Env.init(RuntimeEnvironment.getApplication());
        YDLocalDictEntity entity = QueryServerManager.queryLocalDict("Book");
        assertEquals("book", entity.word);
        assertTrue(entity.translations.toString(), entity.translations.contains("n. 书；书籍"));
        assertTrue(QueryServerManager.queryLocalDict("zzyzx").translations.isEmpty());
    }
}
