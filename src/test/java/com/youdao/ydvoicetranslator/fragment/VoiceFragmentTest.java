package com.youdao.ydvoicetranslator.fragment;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youdao.ydvoicetranslator.R;
import com.youdao.ydvoicetranslator.TranslatorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Speech recognised in the voice translator is translated and spoken through VolleyManager by a server on 127.0.0.1
 * (the translator's address setting), and the entry with its saved audio joins the list.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceFragmentTest {

    @Test
    public void recognisedSpeechIsTranslatedSpokenAndListed() throws Exception {
        final byte[] audio = {1, 2, 3, 4, 5};
        final List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                synchronized (asked) {
                    asked.add(path + "?" + exchange.getRequestURI().getQuery());
                }
                byte[] body = path.equals("/trans") ? "{\"translation\":[\"hello\"]}".getBytes("UTF-8") : audio;
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            TranslatorManager.init(RuntimeEnvironment.getApplication(), "appid", base + "/trans?", base + "/tts?", "");
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            VoiceFragment fragment = VoiceFragment.newInstance();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();

            // the "from" language (Chinese) button is pressed; the recogniser then hands in what it heard
            long now = SystemClock.uptimeMillis();
            fragment.getView().findViewById(R.id.btn_voice_from)
                    .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            Field field = VoiceFragment.class.getDeclaredField("xfRecognizerListener");
            field.setAccessible(true);
            RecognizerListener heard = (RecognizerListener) field.get(fragment);
            heard.onBeginOfSpeech();
            heard.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"你好\"}]}]}"), true);

            RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
            idleUntil(() -> list.getAdapter().getItemCount() > 0);
            assertEquals(2, asked.size());
            assertTrue(asked.get(0), asked.get(0).startsWith("/trans?&from=voice&doctype=json&type=ZH_CN2EN&q="));
            assertTrue(asked.get(1), asked.get(1).startsWith("/tts?") && asked.get(1).contains("audio=hello"));
            assertEquals(1, list.getAdapter().getItemCount());
            File[] saved = TranslatorManager.getVoiceDir().listFiles();
            assertEquals(1, saved.length);
            assertArrayEquals(audio, Files.readAllBytes(saved[0].toPath()));
        } finally {
            server.stop(0);
        }
    }

    /** Silence heard after the button is let go ends the wait: the loading dialog goes away. */
    @Test
    public void silenceClosesTheLoadingDialog() throws Exception {
        TranslatorManager.init(RuntimeEnvironment.getApplication(), "appid", "http://127.0.0.1:9/trans?",
                "http://127.0.0.1:9/tts?", "");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VoiceFragment fragment = VoiceFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // the button is held for 0.4 s and let go; the recogniser then hands in no words
        View button = fragment.getView().findViewById(R.id.btn_voice_from);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(400);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 1, 1, 0));
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Field field = VoiceFragment.class.getDeclaredField("xfRecognizerListener");
        field.setAccessible(true);
        ((RecognizerListener) field.get(fragment)).onResult(new RecognizerResult("{\"ws\":[]}"), true);
        assertFalse(loading.isShowing());
    }
}
