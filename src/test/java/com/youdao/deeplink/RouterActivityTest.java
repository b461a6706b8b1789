package com.youdao.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A yddict:// link resolves to RouterActivity through the manifest, which hands it to the handler
 * of its host and finishes; the handler opens the screen of the path.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

    /** Opens the link as the system would and returns the screen RouterActivity starts. */
    private Intent route(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(RouterActivity.class.getName(), info.activityInfo.name);
        view.setClassName(app, info.activityInfo.name);
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dictLinkOpensTheQueryScreenWithTheLink() {
        Intent next = route("yddict://youdao.com/dict?q=hello");
        assertEquals(DictQueryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hello", next.getData().getQueryParameter("q"));
    }

    @Test
    public void discoveryLinkOpensTheMainScreenOnItsTab() {
        Intent next = route("yddict://youdao.com/discovery");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("go_to_tab", -1));
    }

    @Test
    public void unknownPathOpensNothing() {
        assertNull(route("yddict://youdao.com/nosuchpage"));
    }
}
