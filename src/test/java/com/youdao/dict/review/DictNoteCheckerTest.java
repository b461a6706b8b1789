package com.youdao.dict.review;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A note is due for review once its status's gap has passed since it was last remembered. */
public class DictNoteCheckerTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void aThirtyDayStepIsNotDueAfterOneDay() {
        long now = System.currentTimeMillis();
        assertFalse(DictNoteChecker.isNeedReview(DictNoteChecker.ReviewStatus.STATUS_8, now - DAY));
        assertTrue(DictNoteChecker.isNeedReview(DictNoteChecker.ReviewStatus.STATUS_8, now - 31 * DAY));
    }
}
