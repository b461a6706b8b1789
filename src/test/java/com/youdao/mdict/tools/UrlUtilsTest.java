package com.youdao.mdict.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A baike link in an article opens the encyclopedia on the word the link searches for. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void theSearchWordIsTakenFromTheFirstParameter() {
        assertEquals("apple", UrlUtils.extractBaikeSearchKey("http://baike.example/search?q=apple&dict=baike_detail"));
    }
}
