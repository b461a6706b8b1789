package com.youdao.vocabulary.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.youdao.dict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vocabulary home opens through its launcher with the recommended and recent tabs. */
@RunWith(RobolectricTestRunner.class)
public class VocabHomeListActivityTest {

    @Test
    public void opensWithItsTwoTabs() {
        VocabHomeListActivity.gotoVocabHomeListctivity(RuntimeEnvironment.getApplication());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VocabHomeListActivity home = Robolectric.buildActivity(VocabHomeListActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        assertEquals(home.getString(R.string.vocab_recommand), tabs.getTabAt(0).getText().toString());
    }
}
