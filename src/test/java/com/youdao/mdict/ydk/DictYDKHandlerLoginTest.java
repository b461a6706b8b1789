package com.youdao.mdict.ydk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.mdict.infoline.activity.FunnyPictureCommentActivity;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.webapp.WebFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A web page asks to sign in through the bridge: the screen opens the sign-in screen, whose Weibo
 * sign-in fails (the service is not here), and when the user comes back unsigned the page's call is
 * answered with a user who is not signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class DictYDKHandlerLoginTest {

    @Test
    public void aFailedSignInIsAnsweredAsNotSignedIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InfolineElement page = new InfolineElement();
        page.url = "http://127.0.0.1/fun/5";
        WebFactory.startFunnyPictureComment(host, page);
        FunnyPictureCommentActivity screen = Robolectric.buildActivity(FunnyPictureCommentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(R.id.webview_container)).getChildAt(0);
        JsBridgeImpl bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface(JsBridgeImpl.JS_INTERFACE_NAME);

        bridge.send("{\"handlerName\":\"login\",\"callbackId\":\"cb1\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(DictYDKHandler.REQUEST_LOGIN, signIn.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn.intent).setup().get();
        assertTrue(login.findViewById(R.id.login_with_weibo).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(User.getInstance().isLogin());
        assertFalse(login.isFinishing());

        // The user leaves the sign-in screen unsigned.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.contains("\"responseId\":\"cb1\"") && answer.contains("\"login\":false"));
    }
}
