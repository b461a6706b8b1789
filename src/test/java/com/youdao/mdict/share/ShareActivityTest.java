package com.youdao.mdict.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.youdao.dict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A picture shared straight to WeChat, Yixin, QQ or Weibo: none of these apps is here, and each share says so. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private ActivityController<ShareActivity> share(String platform) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.jpg");
        new FileOutputStream(picture).close();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.startActivityForResult(caller, 1, picture.getPath(), platform);
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void sharingToAnAppThatIsNotInstalledIsRefused() throws Exception {
        share("wechat");
        assertEquals(text(R.string.wx_not_install), ShadowToast.getTextOfLatestToast());
        share("yixin");
        assertEquals(text(R.string.yx_not_install), ShadowToast.getTextOfLatestToast());
        share("qq");
        assertEquals(text(R.string.share_failed) + "QQ is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeiboShareComesBackFailed() throws Exception {
        ActivityController<ShareActivity> controller = share("weibo");
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), result.getComponent().getClassName());
        controller.newIntent(result);
        assertEquals(text(R.string.share_weibo_failed), ShadowToast.getTextOfLatestToast());
    }
}
