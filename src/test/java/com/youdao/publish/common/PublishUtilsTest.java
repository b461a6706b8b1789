package com.youdao.publish.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.youdao.ydcropper2.YDCropperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** A picture of a reply cropped to a centred square to 600 x 600 through the crop screen PublishUtils starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishUtilsTest {

    @Test
    public void cropImageWritesASquareOfOutputPixels() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        for (int x = 0; x < 150; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        File input = new File(activity.getCacheDir(), "in.png");
        Files.write(input.toPath(), png.toByteArray());
        File output = new File(activity.getCacheDir(), "out.jpg");

        PublishUtils.cropImage(activity, input.getPath(), output.getPath(), 7);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(YDCropperActivity.class.getName(), started.intent.getComponent().getClassName());
        YDCropperActivity cropper = Robolectric.buildActivity(YDCropperActivity.class, started.intent).setup().get();
        ViewGroup root = (ViewGroup) cropper.findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        Button ok = (Button) buttons.getChildAt(1);
        ok.performClick();

        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        byte[] jpeg = Files.readAllBytes(output.toPath());
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(600, cropped.getWidth());
        assertEquals(600, cropped.getHeight());
        // The centred square covers both halves of the picture: red on the left, green on the right.
        int left = cropped.getPixel(100, 300);
        int right = cropped.getPixel(500, 300);
        assertTrue(Color.red(left) > 200 && Color.green(left) < 50);
        assertTrue(Color.green(right) > 200 && Color.red(right) < 50);
    }
}
