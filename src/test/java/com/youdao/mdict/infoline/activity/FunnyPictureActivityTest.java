package com.youdao.mdict.infoline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.youdao.dict.TestLoops.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.R;
import com.youdao.dict.widget.MutilStateView;
import com.youdao.mdict.models.InfolineElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * A funny picture card opens the picture pager: each picture is fetched (here from 127.0.0.1) and
 * shown, one that cannot be fetched shows the failure view, and "save" copies the shown picture into
 * the photo folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunnyPictureActivityTest {

    private static MutilStateView page(ViewPager pager, String url) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            MutilStateView image = (MutilStateView) pager.getChildAt(i).findViewById(R.id.image);
            if (url.equals(image.getTag(R.id.tag_image_url))) {
                return image;
            }
        }
        throw new AssertionError("no page of " + url);
    }

    @Test
    public void picturesAreShownAndTheShownOneSaved() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/a.png");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (found) {
                    out.write(body);
                }
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            InfolineElement data = new InfolineElement();
            data.id = 5;
            data.style = "fun";
            data.images = new String[] {base + "/a.png", base + "/missing.png"};
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunnyPictureActivity.class);
            intent.putExtra("data", data);
            final FunnyPictureActivity screen = Robolectric.buildActivity(FunnyPictureActivity.class, intent).setup().get();

            ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
            assertEquals(2, pager.getAdapter().getCount());
            final MutilStateView shown = page(pager, data.images[0]);
            final MutilStateView missing = page(pager, data.images[1]);
            idleUntil(() -> shown.getImageView().getVisibility() == View.VISIBLE
                    && missing.getFailImageView().getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, shown.getImageView().getVisibility());
            assertEquals(View.VISIBLE, missing.getFailImageView().getVisibility());

            pager.setCurrentItem(0);
            shadowOf(screen).clickMenuItem(R.id.save);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(screen.getString(R.string.save_image_to_dcim), ShadowToast.getTextOfLatestToast());
            File photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "youdao/photos");
            File[] saved = photos.listFiles();
            assertEquals(1, saved.length);
            assertTrue(saved[0].getName().endsWith(".jpg"));
            assertEquals(body.length, saved[0].length());
        } finally {
            server.stop(0);
        }
    }
}
