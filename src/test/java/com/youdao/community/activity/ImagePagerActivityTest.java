package com.youdao.community.activity;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.R;
import com.youdao.dict.widget.MutilStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * A picture shown from a server on 127.0.0.1 is saved: it is downloaded again and lands in DCIM/youdao/photos.
 * A large local photo is shown sampled down to about the screen's size.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void theShownPictureIsSavedToThePhotos() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
            ImagePagerActivity.startActivity(RuntimeEnvironment.getApplication(), url);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
            idleUntil(() -> pager.getChildCount() > 0 && pager.getChildAt(0).getTag() instanceof String);
            assertEquals(url, pager.getChildAt(0).getTag());

            shadowOf(activity).clickMenuItem(R.id.save);
            File photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "youdao/photos");
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.save_image_to_dcim), ShadowToast.getTextOfLatestToast());
            File[] saved = photos.listFiles();
            assertEquals(1, saved.length);
            assertArrayEquals(body, Files.readAllBytes(saved[0].toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aLargeLocalPhotoIsShownSampledDownToTheScreen() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String url = "file://" + photo.getPath();
        ImagePagerActivity.startActivity(RuntimeEnvironment.getApplication(), url);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        MutilStateView page = (MutilStateView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) page.getImageView().getDrawable()).getBitmap();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertTrue(shown.getWidth() + " for a screen " + screenWidth + " wide",
                shown.getWidth() < 1600 && shown.getWidth() >= screenWidth);
    }
}
