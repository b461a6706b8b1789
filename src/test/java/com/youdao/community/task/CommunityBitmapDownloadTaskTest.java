package com.youdao.community.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.toolbox.Volley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** An image of the community pages fetched through the ydvolley queue from a server on 127.0.0.1 and saved as PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityBitmapDownloadTaskTest {

    private String savedPath;
    private Exception error;

    @Test
    public void downloadsTheImageAndSavesItAsPng() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", new HttpHandler() {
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
        new File(Environment.getExternalStorageDirectory(), "imagesCache").mkdirs();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
        try {
            new CommunityBitmapDownloadTask(queue, url, new CommunityBitmapDownloadTask.Completion() {
                @Override
                public void onSuccess(String u, String localPath) {
                    savedPath = localPath;
                }

                @Override
                public void onError(Exception e) {
                    error = e;
                }
            }).execute();
            for (int i = 0; i < 500 && savedPath == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            queue.stop();
            server.stop(0);
        }

        assertNull(error);
        assertNotNull(savedPath);
        assertTrue(savedPath.endsWith(".png"));
        byte[] file = Files.readAllBytes(new File(savedPath).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(4, saved.getWidth());
        assertEquals(3, saved.getHeight());
        assertEquals(Color.red(Color.RED), Color.red(saved.getPixel(1, 1)));
    }
}
