package com.youdao.dict.widget.tab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page's column tabs are rebuilt each time the entrance list arrives (cached, then
 * fresh): the tabs are cleared, added again, laid out and the first one selected.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtTabHostTest {

    @Test
    public void aRebuiltShorterTabListCanBeShownAndSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArtTabHost host = new ArtTabHost(activity);
        setTabs(host, "推荐", "英语", "考研", "全部栏目");
        host.setTabSelect(3);

        // the fresh list has fewer columns
        setTabs(host, "推荐", "全部栏目");
        host.setTabSelect(0);

        assertEquals(0, host.getSelectedPosition());
        assertEquals(1, host.getChildCount());
    }

    private static void setTabs(ArtTabHost host, String... names) {
        host.removeAllTabs();
        for (String name : names) {
            ArtTab tab = new ArtTab(host);
            tab.setTextContent(name);
            host.addTab(tab);
        }
        host.notifyTabChange();
    }
}
