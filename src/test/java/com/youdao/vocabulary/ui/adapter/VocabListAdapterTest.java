package com.youdao.vocabulary.ui.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Counts in the vocabulary lists are shown in 万 with two decimals. */
@RunWith(RobolectricTestRunner.class)
public class VocabListAdapterTest {

    @Test
    public void aCountJustAboveTwelveWanKeepsItsLeadingZero() {
        assertEquals("12.05万", VocabListAdapter.formatNum(120500));
    }
}
