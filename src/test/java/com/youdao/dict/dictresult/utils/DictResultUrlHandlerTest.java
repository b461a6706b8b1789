package com.youdao.dict.dictresult.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.youdao.dict.activity.DictDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A detail link in a word's result opens the dictionary's detail page. */
@RunWith(RobolectricTestRunner.class)
public class DictResultUrlHandlerTest {

    @Test
    public void detailLinkWithAnEmptyValueOpensTheDetailPage() {
        Application app = RuntimeEnvironment.getApplication();
        DictResultUrlHandler.handleUrl(app, null, "detail:dictId=longman&from=", "longman");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DictDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("longman", intent.getStringExtra("dictId"));
    }
}
