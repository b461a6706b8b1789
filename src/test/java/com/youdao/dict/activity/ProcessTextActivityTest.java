package com.youdao.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Another app's "process text" menu: the intent it sends reaches ProcessTextActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTextActivityTest {

    private static Activity processText(String text) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, text).putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
        String screen = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(ProcessTextActivity.class.getName(), screen);
        Activity activity = Robolectric.buildActivity(ProcessTextActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aWordShowsInThePopupAndAnEmptyTextClosesIt() {
        Activity word = processText("world");
        assertFalse(word.isFinishing());
        assertEquals("world", ((TextView) word.findViewById(R.id.tv_short_word)).getText().toString());
        assertTrue(word.findViewById(R.id.spin_lang).isShown());

        Activity empty = processText(" ");
        assertTrue(empty.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_words), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondWordWithAStoredDirectionIsTranslatedToo() {
        PreferenceUtil.putInt("select_trans_type", 1);
        Intent first = new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "world");
        ActivityController<ProcessTextActivity> popup = Robolectric.buildActivity(ProcessTextActivity.class, first).setup();
        shadowOf(Looper.getMainLooper()).idle();

        popup.newIntent(new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.get().findViewById(R.id.trans_result_box).isShown());
    }
}
