package com.youdao.qanda.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.youdao.qanda.R;
import com.youdao.qanda.ui.fragment.AskFragment1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ask screen opens from the intent nav2 sends, binds its layout and shows the first ask step.
 */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionActivityTest {

    @Test
    public void opensFromNav2WithItsBoundViewsAndFirstStep() {
        Activity from = Robolectric.setupActivity(Activity.class);
        AskQuestionActivity.nav2(from);
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(AskQuestionActivity.class.getName(), sent.getComponent().getClassName());

        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class, sent).setup().get();
        assertNotNull(ask.binding);
        assertNotNull(ask.binding.next);
        assertNotNull(ask.binding.nextText);
        assertNotNull(ask.getToolbar());
        assertTrue(ask.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AskFragment1);
        ask.showNext();
        assertEquals(View.VISIBLE, ask.binding.nextText.getVisibility());
    }
}
