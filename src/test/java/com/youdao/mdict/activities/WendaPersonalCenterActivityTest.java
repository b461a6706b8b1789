package com.youdao.mdict.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.youdao.dict.TestLoops.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal centre opens from the intent the program sends, loads the user's counts and tells
 * when the server does not answer; its answered count opens the list of answers, which shows its
 * error view on the same failure.
 */
@RunWith(RobolectricTestRunner.class)
public class WendaPersonalCenterActivityTest {

    private final String wendaUrl = DictSetting.WENDA_GET_URL;

    @After
    public void restoreUrl() {
        DictSetting.WENDA_GET_URL = wendaUrl;
    }

    @Test
    public void unreachableServerIsToldAndAnsweredOpensTheAnswers() throws Exception {
        // Nothing listens on this port of this machine: every request fails.
        DictSetting.WENDA_GET_URL = "http://127.0.0.1:9/wenda";
        Application app = RuntimeEnvironment.getApplication();

        WendaPersonalCenterActivity.startActivity(app, "42");
        Intent intent = shadowOf(app).getNextStartedActivity();
        WendaPersonalCenterActivity center =
                Robolectric.buildActivity(WendaPersonalCenterActivity.class, intent).setup().get();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络出现问题啦，未更新成功", ShadowToast.getTextOfLatestToast());

        assertTrue(center.findViewById(R.id.answered_text).performClick());
        Intent answers = shadowOf(app).getNextStartedActivity();
        assertEquals(WendaAnswerActivity.class.getName(), answers.getComponent().getClassName());
        WendaAnswerActivity list = Robolectric.buildActivity(WendaAnswerActivity.class, answers).setup().get();
        View error = list.findViewById(R.id.wenda_answer_network_error_view);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
