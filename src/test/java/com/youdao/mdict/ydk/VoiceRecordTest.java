package com.youdao.mdict.ydk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A page records the user's voice: startRecord, then stopRecord, and the page gets the local id of the recording. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {

    @Test
    public void aRecordingIsHandedToThePage() throws Exception {
        final List<String> scripts = new ArrayList<String>();
        WebView webView = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                scripts.add(url);
            }
        };
        YDKManager manager = new YDKManager(RuntimeEnvironment.getApplication(), null, webView);
        manager.setHandlerCallback(new DictYDKHandler(null, manager));
        JsBridgeImpl bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface(JsBridgeImpl.JS_INTERFACE_NAME);

        bridge.send("{\"handlerName\":\"startRecord\",\"callbackId\":\"cb1\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        bridge.send("{\"handlerName\":\"stopRecord\",\"callbackId\":\"cb2\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();

        String ended = null;
        for (String script : scripts) {
            if (script.contains("\"handlerName\":\"onVoiceRecordEnd\"")) {
                ended = script;
            }
        }
        assertTrue(scripts.toString(), ended != null);
        Matcher localId = Pattern.compile("\"localId\":\"wx://([^\"]+)\"").matcher(ended);
        assertTrue(ended, localId.find());
        byte[] wav = Files.readAllBytes(new File("/" + localId.group(1)).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
    }
}
