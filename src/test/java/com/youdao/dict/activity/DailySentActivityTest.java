package com.youdao.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.widget.HomeDailyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily sentence card of the home page opens the daily sentence page with its sentence. */
@RunWith(RobolectricTestRunner.class)
public class DailySentActivityTest {

    @Test
    public void homeCardOpensItsSentence() {
        Application app = RuntimeEnvironment.getApplication();
        YDDict.YDDaily daily = new YDDict.YDDaily();
        daily.sentence = "Practice makes perfect.";
        daily.translation = "熟能生巧。";
        daily.imgUrl = "http://127.0.0.1:9/daily.png";
        HomeDailyView card = new HomeDailyView(app);
        card.daily = daily;
        card.onClick(card);

        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(DailySentActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("Practice makes perfect.", ((TextView) page.findViewById(R.id.sentence)).getText().toString());
        assertEquals("熟能生巧。", ((TextView) page.findViewById(R.id.translation)).getText().toString());
    }
}
