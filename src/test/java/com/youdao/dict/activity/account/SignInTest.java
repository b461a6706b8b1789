package com.youdao.dict.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.wxapi.WXLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in with QQ, Weibo or WeChat when none of these apps is installed: QQ falls back to its web sign-in page,
 * Weibo's and WeChat's requests fail, and nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void thirdPartySignInWithoutTheApps() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.login_with_qq).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdPartyLoginActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("cqq", web.getStringExtra(LoginActivity.EXTRA_THIRD_PARTY_TYPE_MESSAGE));

        activity.findViewById(R.id.login_with_weibo).performClick();
        activity.findViewById(R.id.login_with_wx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(WXLoginManager.resp);
        assertFalse(User.getInstance().isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAccountThatIsNoEmailIsCalledAnInvalidEmail() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("reader");
        ((EditText) activity.findViewById(R.id.edit_text_pass)).setText("secret");
        activity.findViewById(R.id.lv_login).performClick();
        assertEquals(activity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
    }
}
