package com.youdao.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.youdao.dict.activity.DictBrowserActivity;
import com.youdao.mdict.activities.InfoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A "see the world" link of the learning site opens the article screen on the article's address,
 * which the router builds from the link's path and pid.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkXueYouDaoTest {

    @Test
    public void anArticleLinkOpensTheArticleScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("yddict://xue.youdao.com/sw/m?pid=123"));
        view.setClassName(app, RouterActivity.class.getName());
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, view).setup().get();
        assertTrue(router.isFinishing());

        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://xue.youdao.com/sw/m/123", article.getStringExtra("url"));
        InfoDetailActivity screen = Robolectric.buildActivity(InfoDetailActivity.class, article).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }

    /** Any other page of the site opens on its https address, the rest of the link unchanged. */
    @Test
    public void anotherPageOpensOnItsHttpsAddress() {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("yddict://ke.youdao.com/course/detail/100?keyfrom=yddict"));
        view.setClassName(app, RouterActivity.class.getName());
        Robolectric.buildActivity(RouterActivity.class, view).setup();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(DictBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://ke.youdao.com/course/detail/100?keyfrom=yddict", page.getStringExtra("url_key"));
    }
}
