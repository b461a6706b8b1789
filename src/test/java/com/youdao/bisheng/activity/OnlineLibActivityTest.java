package com.youdao.bisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.dict.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The online library opens from the intent ActivityUtils sends, asks the server for its first page
 * and tells the user when the connection fails.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineLibActivityTest {

    private final String serverUrl = WebRequestManager.SERVER_URL;

    @After
    public void restoreUrl() {
        WebRequestManager.SERVER_URL = serverUrl;
    }

    @Test
    public void refusedConnectionIsToldToTheUser() throws Exception {
        // Nothing listens on this port of this machine.
        WebRequestManager.SERVER_URL = "http://127.0.0.1:9";
        Application app = RuntimeEnvironment.getApplication();

        ActivityUtils.viewOnlineLib(app, "7", "novels");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlineLibActivity.class.getName(), intent.getComponent().getClassName());
        OnlineLibActivity lib = Robolectric.buildActivity(OnlineLibActivity.class, intent).setup().get();
        assertEquals("商城-novels", lib.getTitle().toString());

        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(app.getString(R.string.bisheng_web_exception_connection_failed),
                ShadowToast.getTextOfLatestToast());
    }
}
