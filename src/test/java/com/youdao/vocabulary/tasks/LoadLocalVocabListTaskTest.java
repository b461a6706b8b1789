package com.youdao.vocabulary.tasks;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.youdao.vocabulary.model.Vocabulary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * A vocabulary book the user created is stored in the local "create" list (data type 2) and the
 * list screen's local load returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadLocalVocabListTaskTest {

    private List<Vocabulary> loaded;

    @Test
    public void createdVocabularyIsListed() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Vocabulary vocab = new Vocabulary();
        vocab.setName("u1_kaoyan");
        vocab.setTitle("考研核心词");
        vocab.setCreator("u1");
        vocab.setNum(2);

        new UpdateLocalVocabListTask(activity, 2, "u1", Collections.singletonList(vocab), null)
                .execute().get();
        new LoadLocalVocabListTask(activity, 2, "u1", new LoadLocalVocabListTask.OnLoadLocalVocabListListener() {
            @Override
            public void OnLoadLocalVocabList(List<Vocabulary> result, int recommendSize) {
                loaded = result;
            }
        }).execute();
        idleUntil(() -> loaded != null);
        assertNotNull(loaded);
        assertEquals(1, loaded.size());
        assertEquals("u1_kaoyan", loaded.get(0).getName());
        assertEquals("考研核心词", loaded.get(0).getTitle());
        assertEquals(2, loaded.get(0).getNum());
    }
}
