/*
 * Collects a username and password, checks them locally, and hands them to the shared UserManager
 * to log in, showing a progress view until the manager reports back. Results come through a
 * listener that is registered in initControls and removed in onDestroy. Success sets RESULT_OK and
 * finishes the activity, while failure toasts a message chosen from the exception. Size changes of
 * the scroll container scroll the form to its bottom when the container drops below three quarters
 * of the screen height.
 */
package com.youdao.bisheng.activity;

import android.view.View;
import android.widget.EditText;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.annotation.Injector;
import com.youdao.bisheng.annotation.ViewId;
import com.youdao.bisheng.debug.Logger;
import com.youdao.bisheng.login.LoginException;
import com.youdao.bisheng.login.UserInfo;
import com.youdao.bisheng.login.UserManager;
import com.youdao.bisheng.utils.MashupUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.tools.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.NotifySizeChangeScrollView;

public class LoginActivity extends BaseActivity implements NotifySizeChangeScrollView.OnSizeChangedListener {

    public static final int REQUEST_CODE_VIEW_LOGIN = 3000001;
    public static final String RESULT_LOGIN = "result_login";

    @ViewId(R.id.edit_text_name)
    private EditText nameView;
    @ViewId(R.id.edit_text_pass)
    private EditText passView;
    @ViewId(R.id.text_view_register)
    private View registerView;
    @ViewId(R.id.container)
    private NotifySizeChangeScrollView container;

    private static final String URL_REG_163 = "http://m.mail.163.com/reg.s?domain=163.com&regtype=mobile&product=dict";

    private UserManager manager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls() {
        // Fills the @ViewId fields, which nothing else assigns, so this must run before
        // registerView and container are used below.
        Injector.inject(getActivity(), getActivity());
        registerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.debug("onclick register");
                MashupUtils.viewUrl(getActivity(), URL_REG_163);
                Stats.doEventStatistics("wordbook", "auth_regedit_163", null);
            }
        });
        manager = UserManager.getInstance();
        // The singleton manager holds this listener until onDestroy removes it, so callbacks can
        // reach this activity only while it is alive.
        manager.addLoginFinishListener(listener);

        container.setOnSizeChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        manager.removeLoginFinishListener(listener);
        super.onDestroy();
    }

    @Override
    protected boolean isNoTitle() {
        return true;
    }

    /**
     * Runs the checks in order (network, empty name, empty password, space in name), and each
     * failure toasts and returns before any login request is made.
     */
    public void doLogin(View view) {
        if(!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toaster.toast(getActivity(), R.string.bisheng_web_exception_connection_failed);
            return;
        } 
        
        String name = nameView.getText().toString().trim();
        String pass = passView.getText().toString().trim();
        if(StringUtils.isEmpty(name)) {
            Toaster.toast(getActivity(), "用户名不能为空");
            return;
        } 
        if (StringUtils.isEmpty(pass)) {
            Toaster.toast(getActivity(), "密码不能为空");
            return;
        }
        if(name.contains(" ")) {
            Toaster.toast(getActivity(), "用户名不合法");
            return;
        }
        
        // A bare name gets a default mail domain appended, while a name already containing @ is
        // sent as typed.
        if (!name.contains("@")) {
            name += "@163.com";
        }
        
        // show dialog when connecting. called in fail or success
        showRefreshingView();

        // Only the MD5 form of the trimmed password is passed to the manager. The outcome arrives
        // later through the listener.
        manager.login(name, StringUtils.convertToMD5Format(pass));
    }

    /**
     * Both callbacks hide the progress view shown by doLogin, so it is cleared on either outcome.
     */
    private UserManager.LoginFinishListener listener = new UserManager.LoginFinishListener() {
        @Override
        public void loginSuccess(UserInfo user) {
            hideRefreshingView();
            Toaster.toast(getActivity(), "登录成功 ");

            UserManager manager = UserManager.getInstance();
            Logger.debug("onresume. user is " + manager.getUser());

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void loginFail(LoginException e) {
            hideRefreshingView();
           
            // Stays the fallback for any exception that is neither a missing user nor a wrong
            // password.
            String errorString = "网络或其他未知错误";
            if (e.isUserNotExist()) {
                errorString = "用户不存在";
            } else if (e.isPasswordError()) {
                errorString = "密码错误";
            }
            
            Toaster.toast(getActivity(), errorString);
        }
    };

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Distance from the visible bottom to the form's end. For example, a last child with
        // bottom 1500, height 800 and scrollY 600 leaves 100 px. Less than 20dip means the form is
        // already near its bottom and nothing is done.
        final View lastChild = container.getChildAt(container.getChildCount() - 1);
        final int closeToBottom = lastChild.getBottom() - (container.getHeight() + container.getScrollY());
        if (closeToBottom < Util.dip2px(this, 20)) { //20dip
            return;
        }
        final int screenHeight = Env.agent().screenHeight();

        // Fires only when the height crosses the threshold downward. With a screen height of 1920
        // the threshold is 1440, so a change from 1800 to 1000 qualifies but a change from 1200 to
        // 1000 does not. post defers the scroll until after the pending layout.
        if (h <= screenHeight * 3 / 4 && oldh > screenHeight * 3 / 4) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    container.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }
}
