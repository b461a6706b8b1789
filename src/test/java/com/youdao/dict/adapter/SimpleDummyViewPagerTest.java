package com.youdao.dict.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.youdao.dict.LanguageBean;
import com.youdao.dict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The quick-query language tabs after the user adds a language in the language order screen. */
@RunWith(RobolectricTestRunner.class)
public class SimpleDummyViewPagerTest {

    @Test
    public void languageTabsFollowALongerList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDummyViewPager pager = new SimpleDummyViewPager(activity);
        activity.setContentView(pager);
        ArrayList<LanguageBean> two = new ArrayList<>();
        two.add(new LanguageBean(0, "", R.string.english2c));
        two.add(new LanguageBean(2, "jap", R.string.japanese2c));
        pager.setDummpyAdapter(two);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<LanguageBean> three = new ArrayList<>(two);
        three.add(new LanguageBean(3, "ko", R.string.koren2c));
        pager.setDummpyAdapter(three);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getCurrentItem());
    }
}
