package com.youdao.common;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The binarising engine of the OCR camera answers its mask check (the host's native part says no). */
@RunWith(RobolectricTestRunner.class)
public class ImgBinaryTest {

    @Test
    public void aRegionOutsideTheMaskIsAnsweredFalse() {
        assertFalse(ImgBinary.getInstance().validInMask(0, 0, 10, 10, 0.5f, 0.5f));
    }
}
