package com.youdao.mdict.infoline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.youdao.dict.R;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.mdict.widgets.FunnyReplyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * The comment page of a funny picture opens from the intent WebFactory sends, loads its page, and the
 * page's messages reach the handlers the screen installs on the bridge: the comment bar is hidden and
 * the call answered; a reply to a user opens the comment box addressed to that user. A picture of
 * the fun column is shown in the local comment page, which is given the picture's id and address.
 * A photo chosen for a reply while the screen was away (recreated on return, so the reply's image
 * selector was never laid out) is shown decoded sampled down to about the screen's size.
 */
@RunWith(RobolectricTestRunner.class)
public class FunnyPictureCommentActivityTest {

    private static final String PAGE = "http://127.0.0.1/fun/5";

    @Test
    public void thePageLoadsAndItsMessagesReachTheScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InfolineElement picture = new InfolineElement();
        picture.id = 5;
        picture.url = PAGE;
        picture.style = "fun";
        WebFactory.startFunnyPictureComment(host, picture);
        Intent intent = shadowOf(host).getNextStartedActivity();
        FunnyPictureCommentActivity screen =
                Robolectric.buildActivity(FunnyPictureCommentActivity.class, intent).setup().get();

        FunnyReplyView reply = (FunnyReplyView) screen.findViewById(R.id.reply_view);
        WebView webView = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        JsBridgeImpl bridge = (JsBridgeImpl) shadowOf(webView).getJavascriptInterface(JsBridgeImpl.JS_INTERFACE_NAME);

        bridge.send("{\"handlerName\":\"commentToolbar\",\"callbackId\":\"cb1\",\"data\":{\"hidden\":true}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, reply.getVisibility());
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:") && answer.contains("\"responseId\":\"cb1\""));

        bridge.send("{\"handlerName\":\"editComment\",\"callbackId\":\"cb2\",\"data\":{\"user\":\"bob\",\"floor\":3}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.sw_comment_reply_user_hint, "bob"),
                reply.getCommentView().getHint().toString());
    }

    @Test
    public void aFunColumnPictureOpensTheLocalCommentPageOfItsAddress() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InfolineElement picture = new InfolineElement();
        picture.id = 8;
        picture.url = "https://xue.youdao.com/sw/fun/678";
        picture.style = "fun";
        WebFactory.startFunnyPictureComment(host, picture);
        FunnyPictureCommentActivity screen = Robolectric.buildActivity(FunnyPictureCommentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.webview_container)).getChildAt(0);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        String page = "file://" + ResourceManager.getInstance().getResourceDir() + "/sw/webview/comment.html?pid=678&server=sw&baseUrl=";
        assertTrue(loaded, loaded.startsWith(page) && loaded.endsWith("&style=fun&infoId=8"));
        assertEquals(picture.url, Uri.parse(loaded).getQueryParameter("baseUrl"));
    }

    @Test
    public void aPhotoChosenBeforeTheSelectorIsLaidOutIsShownSampledDown() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InfolineElement picture = new InfolineElement();
        picture.id = 5;
        picture.url = PAGE;
        picture.style = "fun";
        WebFactory.startFunnyPictureComment(host, picture);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<FunnyPictureCommentActivity> first =
                Robolectric.buildActivity(FunnyPictureCommentActivity.class, intent).setup();
        Bundle state = new Bundle();
        first.pause().stop().saveInstanceState(state);
        FileOutputStream out = new FileOutputStream(state.getString("imageSave"));
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        FunnyPictureCommentActivity screen =
                Robolectric.buildActivity(FunnyPictureCommentActivity.class, intent).setup(state).get();
        ImageView preview = (ImageView) ((android.view.ViewGroup) screen.findViewById(R.id.lv_choose_image)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        int screenWidth = screen.getResources().getDisplayMetrics().widthPixels;
        assertTrue(shown.getWidth() + " for a screen " + screenWidth + " wide",
                shown.getWidth() < 1600 && shown.getWidth() >= screenWidth);
    }
}
