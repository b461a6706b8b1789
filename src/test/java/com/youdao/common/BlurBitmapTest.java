package com.youdao.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The blurred copy of a picture: a hard black/white edge becomes a soft grey ramp, the far sides stay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurBitmapTest {

    @Test
    public void blurSoftensAnEdge() {
        Bitmap image = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 20; y++) {
                image.setPixel(x, y, Color.BLACK);
            }
        }

        Bitmap blurred = BlurBitmap.blur(RuntimeEnvironment.getApplication(), image);

        assertEquals(100, blurred.getWidth());
        int atEdge = Color.red(blurred.getPixel(50, 10));
        assertTrue(atEdge > 60 && atEdge < 195);
        assertTrue(Color.red(blurred.getPixel(2, 10)) < 10);
        assertTrue(Color.red(blurred.getPixel(97, 10)) > 245);
        assertEquals(Color.BLACK, image.getPixel(49, 10));
    }
}
