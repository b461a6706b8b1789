/*
 * Runs the sign-in screen, which offers a method chooser (WX, QQ, Weibo) and an account/password
 * form that replace each other with animations. Each third-party login yields a token or code that
 * getWXLoginInfo or getACTLoginInfo builds into a server URL. getLoginInfo then reads the user
 * fields and session cookies from the reply and binds them to the User singleton; the form path
 * logs in through HttpUrsLoginClient instead. Every successful path ends in fetchUserProfile,
 * which may fill a missing nickname or avatar before setResultOkAndFinish posts a logged-in
 * LoginState and returns RESULT_OK. The ssoType field is shared by the SDK launchers, the server
 * URL and the routing in onActivityResult, and one waiting dialog is shown and dismissed across
 * these async steps.
 */
package com.youdao.dict.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.community.task.NicknameAvatarTask;
import com.youdao.community.task.UserProfileTask;
import com.youdao.coursenaive.modules.YDEventListener;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.activity.account.utils.HttpUrsLoginClient;
import com.youdao.dict.activity.account.utils.LoginException;
import com.youdao.dict.activity.account.utils.LoginListener;
import com.youdao.dict.common.User;
import com.youdao.community.common.LoginConsts;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.event.LoginState;
import com.youdao.dict.model.UserProfile;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.ConfigTask;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.NotifySizeChangeScrollView;
import com.youdao.dict.wxapi.WXLoginManager;
import com.youdao.lib.http.JsonHttpResponseHandler;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.annotation.ViewId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Also listens for size changes of the scroll container, so the input block can be scrolled back
 * into view when the window resizes.
 */
public class LoginActivity extends DictBaseActivity implements
        View.OnClickListener, NotifySizeChangeScrollView.OnSizeChangedListener {

    /**
     * Shows the caller's "tip_text" extra, and only on the non-wordbook entry layout.
     */
    @ViewId(R.id.show_entrance_tips_message)
    TextView mTipView;
    /**
     * Both register links share one click case, so either opens the same registration page.
     */
    @ViewId(R.id.text_view_register2)
    private TextView mRegisterView1;
    @ViewId(R.id.text_view_register)
    private TextView mRegisterView;
    /**
     * Starts disabled in initEvents and is enabled by the text watchers only while both fields
     * hold at least one character.
     */
    @ViewId(R.id.lv_login)
    private LinearLayout mLoginButton;
    @ViewId(R.id.edit_text_pass)
    private EditText mPasswordView;
    @ViewId(R.id.edit_text_name)
    private AutoCompleteTextView mEmailView;
    @ViewId(R.id.linear_layout_input)
    private View all_view;
    /**
     * Holds the account/password form; its visibility decides whether back returns to the chooser
     * or closes the screen.
     */
    @ViewId(R.id.containerdemo)
    private NotifySizeChangeScrollView container;
    @ViewId(R.id.tips_from_wordbook_entrance_layout)
    private View mFromWordbookView;
    @ViewId(R.id.tips_from_other_entrance_layout)
    private View mFromOtherView;
    @ViewId(R.id.login_text)
    private TextView mLoginTextView;
    @ViewId(R.id.login_with_netease)
    private View mLoginWithNetease;
    @ViewId(R.id.login_with_weibo)
    private View mLoginWithWeibo;
    @ViewId(R.id.login_with_wx)
    private View mLoginWithWX;
    @ViewId(R.id.login_with_qq)
    private View mLoginWithqq;

    /**
     * The chooser of login methods; only one of it and the form container is visible once an
     * animation ends.
     */
    @ViewId(R.id.selection_login_layout)
    private View mSelectionLogin;
    @ViewId(R.id.username_Layout)
    private View mUsernameLayout;
    @ViewId(R.id.password_Layout)
    private View mPasswordLayout;
    @ViewId(R.id.divider_uername)
    private View mUserNameDivider;
    @ViewId(R.id.divider_password)
    private View mPasswordDivider;

    protected static final String TAG = "LoginActivity";
    public static final int REQUEST_LOGIN = 2;
    public static final int URS_LOGIN_REQUEST = 1;
    /**
     * Passed to startActivityForResult for the web-based QQ login and matched in onActivityResult
     * to pick the statistics label.
     */
    public static final int QQ_LOGIN_REQUEST = 3;
    public static final int WEIBO_LOGIN_REQUEST = 2;

    public final static String EXTRA_LOGIN_FROM = "com.youdao.dict.LOGIN_FROM";
    public final static String EXTRA_LOGIN_POS = "com.youdao.dict.LOGIN_POS";
    public final static String EXTRA_THIRD_PARTY_TYPE_MESSAGE = "com.youdao.dict.THIRD_PARTY_TYPE_MESSAGE";
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Read only by validNeteaseEmail, which compares each entry against the end of the address.
     */
    private String[] emailSufixs = new String[] { "@163.com", "@126.com",
            "@yeah.net", "@188.com", "@vip.163.com", "@vip.126.com",
            "@vip.188.com" };
    /**
     * Only one waiting dialog is kept; showDialog replaces it only when it is not showing.
     */
    private AlertDialog dialog;
    /**
     * Holds "cqq" for QQ SDK login, "tsina" for Weibo, or null. It is sent as the type segment of
     * the server login URL, stored with the bound account, and decides which SDK receives
     * onActivityResult.
     */
    private String ssoType = null;
    private Tencent mTencent;
    private AuthInfo mWeibo;
    private SsoHandler mSsoHandler;
    private Context mContext;
    /**
     * Set from the launch extra in onInit; on a successful form login it adds a wordbook
     * statistics event.
     */
    private boolean from_wordbook = false;
    /**
     * Reused so a new message replaces the text of the current toast instead of queueing another
     * one.
     */
    private Toast mToast = null;
    /**
     * Read from the "from_lock" extra and echoed back in the result intent on both success and
     * cancel.
     */
    private boolean mIsFromLock;

    @Override
    protected void onReadIntent(Bundle bundle) {
    }

    @Override
    protected void onInitControls() {
    }

    @Override
    protected void onInit() {
        // A login_from of "login_wordbook" picks the wordbook tip layout and statistics label; any
        // other value, including none, shows the general layout with an optional tip text.
        String login_from = this.getIntent().getStringExtra(EXTRA_LOGIN_FROM);
        String other = "login_click";
        String pos = this.getIntent().getStringExtra(EXTRA_LOGIN_POS);
        mContext = this;
        Intent intent = getIntent();
        if ("login_wordbook".equals(login_from)) {
            mFromWordbookView.setVisibility(View.VISIBLE);
            mFromOtherView.setVisibility(View.GONE);
            other = "login_wordbook";
            from_wordbook = true;
        } else {
            from_wordbook = false;
            mFromWordbookView.setVisibility(View.GONE);
            mFromOtherView.setVisibility(View.VISIBLE);
            String tipMsg = intent.getStringExtra("tip_text");
            if (!TextUtils.isEmpty(tipMsg)) {
                mTipView.setText(tipMsg);
            }
        }
        // Kept so the caller can tell from the result whether the login was started with
        // "from_lock".
        mIsFromLock = intent.getBooleanExtra("from_lock", false);
        Stats.doLoginActionStatistics(other, pos);
        container.setVerticalScrollBarEnabled(false);
        // Lets onSizeChanged keep the input block in view when the soft keyboard shrinks the
        // container.
        container.setOnSizeChangedListener(this);
        initEvents();

        //新浪授权;qq授权
        mWeibo = new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY",
                "http://login.example/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // The Weibo SDK is installed with this AuthInfo before the SsoHandler is built, since
        // doWeiboSSOLogin later calls authorize on that handler.
        WbSdk.install(this, mWeibo);
        mSsoHandler = new SsoHandler(this);
        // This instance is used both to start QQ login and to forward activity results while
        // ssoType is "cqq".
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        Stats.doShowStatistics("login_page", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WX login hands back its response through the static WXLoginManager.resp, so it is
        // checked each time the activity resumes. It is cleared right after use so the same code
        // is not exchanged twice.
        if (WXLoginManager.resp != null) {
            getWXLoginInfo(WXLoginManager.resp.code);
            WXLoginManager.resp = null;
        }
    }

    private void initEvents() {
        mLoginWithWX.setOnClickListener(this);
        mLoginWithNetease.setOnClickListener(this);
        mLoginWithqq.setOnClickListener(this);
        mLoginWithWeibo.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mRegisterView.setOnClickListener(this);
        mRegisterView1.setOnClickListener(this);
        // Both stay disabled until the watchers below see text in both fields.
        mLoginButton.setEnabled(false);
        mLoginTextView.setEnabled(false);

        setOnViewFocusChangeListener(mEmailView);
        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                // NONE, DONE or IME_NULL, the last sent for a hardware enter key, moves focus from
                // the name field to the password field.
                if (actionId == EditorInfo.IME_ACTION_NONE ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    mEmailView.clearFocus();
                    mPasswordView.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is checked on untrimmed text, so blank spaces still enable the button;
                // checkAndLogin trims and rejects them.
                if (s.length() > 0 && mPasswordView.getText().toString().length() > 0) {
                    mLoginButton.setEnabled(true);
                    mLoginTextView.setEnabled(true);
                } else {
                    mLoginButton.setEnabled(false);
                    mLoginTextView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setOnViewFocusChangeListener(mPasswordView);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NONE ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    // The same key actions on the password field submit the form directly.
                    checkAndLogin();
                    handled = true;
                }
                return handled;
            }
        });

        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0
                        && mEmailView.getText().toString().length() > 0) {
                    mLoginButton.setEnabled(true);
                    mLoginTextView.setEnabled(true);
                } else {
                    mLoginButton.setEnabled(false);
                    mLoginTextView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Shows the keyboard when the view gains focus and hides it on loss; a failure while hiding
     * only prints its stack trace, so focus changes still complete.
     */
    private void setOnViewFocusChangeListener(final View v) {
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, 0);
                } else {
                    try {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the toast once and then only swaps its text, so repeated validation errors do not
     * pile up.
     */
    private void showToast(String msg) {

        if (mToast == null)
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        else
            mToast.setText(msg);

        mToast.show();

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_login_and_selection;
    }

    /**
     * 隐藏登录方式选择，显示网易邮箱登录表单
     * @param target
     */
    private void playExitAnim(View target) {
        // The target slides in from the right over 300 ms; the chooser/form swap and the field
        // animations wait for it to end.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_from_right_in);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectionLogin.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                // Focus is parked on the layout, not the name field, so the name field's focus
                // listener does not raise the keyboard while the fields animate.
                mUsernameLayout.requestFocus();

                // getAnimation uses its argument as the duration, so the rows finish in order:
                // name rows at 50 ms, password rows at 75, the button at 150 and the register link
                // at 200.
                Animation usernameAnim = getAnimation(50);
                mUsernameLayout.clearAnimation();
                mUsernameLayout.setAnimation(usernameAnim);

                Animation usernameDividerAnim = getAnimation(50);
                mUserNameDivider.clearAnimation();
                mUserNameDivider.setAnimation(usernameDividerAnim);

                Animation passwordAnim = getAnimation(75);
                mPasswordLayout.clearAnimation();
                mPasswordLayout.setAnimation(passwordAnim);

                Animation passwordDivierAnim = getAnimation(75);
                mPasswordDivider.clearAnimation();
                mPasswordDivider.setAnimation(passwordDivierAnim);

                Animation loginButton = getAnimation(150);
                mLoginButton.clearAnimation();
                mLoginButton.setAnimation(loginButton);

                Animation registerAnim = getAnimation(200);
                mRegisterView.clearAnimation();
                mRegisterView.setAnimation(registerAnim);

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(usernameAnim);
                animationSet.addAnimation(usernameDividerAnim);
                animationSet.addAnimation(passwordAnim);
                animationSet.addAnimation(passwordDivierAnim);
                animationSet.addAnimation(loginButton);

                registerAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the last (register) animation ends, a 400 ms delay passes before
                        // focus moves to the name field, whose focus listener then shows the
                        // keyboard.
                        mEmailView.postDelayed(new Runnable() {
                            public void run() {
                                mUsernameLayout.clearFocus();
                                mEmailView.requestFocus();
                            }
                        }, 400);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animationSet.addAnimation(registerAnim);
                animationSet.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(animation);
    }

    /**
     * Loads the slide-up animation with a decelerating curve; the offset argument becomes the
     * duration in milliseconds.
     */
    private Animation getAnimation(final long offset) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(offset);
        return animation;
    }

    /**
     * 退出网易邮箱登录表单，返回登录方式选择
     * @param target
     */
    private void playExitLoginNeteaseEmailAnim(View target) {
        // The form slides down over 500 ms; only when that ends is it hidden and the chooser slid
        // back in over another 500 ms.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
                mSelectionLogin.setVisibility(View.VISIBLE);
                // View.bringToFront的作用是，让指定的view显示于所有兄弟view的上层。
                mSelectionLogin.bringToFront();

                // 平移进入的动画
                Animation slideInAnim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_from_right);
                slideInAnim.setDuration(500);
                mSelectionLogin.startAnimation(slideInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_with_wx:
                // A response left from an earlier attempt is dropped before a new login starts, so
                // onResume only acts on the result of this attempt.
                WXLoginManager.resp = null;
                WXLoginManager manager = new WXLoginManager();
                manager.login();
                break;
            case R.id.login_with_qq:
                // If the QQ app is missing, the web-based login runs in ThirdPartyLoginActivity
                // instead of the SDK. ssoType is cleared on this path, so its result is handled by
                // the request-code branch of onActivityResult.
                if (PackageUtil.isInstalled(this, "com.tencent.mobileqq")) {
                    doQQSSOLogin();
                } else {
                    ssoType = null;
                    Intent intent = new Intent(this, ThirdPartyLoginActivity.class);
                    intent.putExtra(EXTRA_THIRD_PARTY_TYPE_MESSAGE, "cqq");
                    this.startActivityForResult(intent, QQ_LOGIN_REQUEST);
                }
                break;
            case R.id.login_with_weibo:
                doWeiboSSOLogin();
                break;
            case R.id.login_with_netease:
                // The chooser itself is animated out and replaced by the form.
                playExitAnim(mSelectionLogin);
                break;
            case R.id.text_view_register2:
            case R.id.text_view_register:
                // Opens the registration page in an external browser; when no app handles the view
                // intent, the page opens in the in-app web activity instead.
                try {
                    Intent u = new Intent(Intent.ACTION_VIEW, Uri.parse("http://register.example/reg/regClient.jsp?product=dict_client"));
                    startActivity(u);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    YDWebActivity.goToYDWebActivity(LoginActivity.this, "http://register.example/reg/regClient.jsp?product=dict_client");
                }
                Stats.doEventStatistics("wordbook", "auth_regedit_163", null);
                break;
            case R.id.lv_login:
                // The keyboard is hidden for both fields because either may hold it when the
                // button is pressed.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEmailView.getWindowToken(),
                        0); // 强制隐藏键盘
                imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(),
                        0); // 强制隐藏键盘
                checkAndLogin();

                break;
            default:
                break;
        }
    }

    /**
     * QQ登录
     */
    private void doQQSSOLogin() {
        // Set before the SDK call so onActivityResult forwards the result to mTencent instead of
        // the request-code branch.
        ssoType = "cqq";
        mTencent.login(this, "all", new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError error) {
            }

            @Override
            public void onComplete(Object response) {
                // Cancel and error are ignored, so the screen stays as it is; only a completed
                // login with a JSON reply reaches the server exchange.
                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject != null) {
                    String access_token = jsonObject.optString("access_token");
                    String opid = jsonObject.optString("openid");
                    try {
                        // The openid is placed into a URL, so it is URL-encoded; if UTF-8 were
                        // unsupported the raw value would be sent.
                        opid = URLEncoder.encode(opid, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    getACTLoginInfo(access_token, opid);
                }
            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Scrolls so the input block's top sits 10 px below the top edge; with the block at y =
        // 300 the container scrolls to 290.
        View logo_text = container.findViewById(R.id.linear_layout_input);
        int scrollY = logo_text.getTop() - 10;
        container.scrollTo(0, scrollY);
    }

    /**
     * 检查输入并登录
     */
    private void checkAndLogin() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(
                    this,
                    R.string.bisheng_web_exception_connection_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String name = mEmailView.getText().toString().trim();
        String pass = mPasswordView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getResources()
                    .getString(R.string.username_cannot_be_null));
        } else if (TextUtils.isEmpty(pass)) {
            showToast(getResources()
                    .getString(R.string.password_cannot_be_null));
        } else if (name.contains(" ")) {
            showToast(getResources().getString(R.string.invalid_email));
        } else if (!validEmail(name)) {
            showToast(getResources().getString(R.string.invalid_email));
        } else {
            doLoginUrs(name, pass);
        }
    }

    /**
     * check if valid netease email
     */
    private boolean validNeteaseEmail(String email) {
        boolean isNeteaseEmail = false;
        for (String sufix : emailSufixs) {
            if (email.endsWith(sufix)) {
                isNeteaseEmail = true;
                break;
            }
        }
        return isNeteaseEmail;
    }

    /**
     * 微博登录
     */
    private void doWeiboSSOLogin() {
        // Set before authorize so onActivityResult hands the SSO result to mSsoHandler.
        ssoType = "tsina";

        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken token) {
                String access_token = token.getToken();
                // Weibo gives no openid here, so an empty string fills that slot of the server
                // URL.
                getACTLoginInfo(access_token, "");
            }

            @Override
            public void cancel() {

            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {

            }


        });
    }

    /**
     * The waiting dialog covers the whole form login; the client's listener reports either success
     * or failure.
     */
    private void doLoginUrs(String loginname, String password) {
        showDialog();
        HttpUrsLoginClient client = new HttpUrsLoginClient();
        client.setLoginListener(new LoginListener() {

            @Override
            public void onLoginSuccess() {
                dismissDialog();
                if (from_wordbook) {
                    Stats.doEventStatistics("wordbook", "login_wordbook", null);
                }
                Stats.doEventStatistics("login", "login_done", "urstoken");
                // After a form login the stored preference flags are set and all WebView cookies
                // are removed, then the A/B test cookies are applied again. Saved user options are
                // sent before the profile fetch.
                PreferenceUtil.putBoolean("never_sync", true);
                PreferenceUtil.putBoolean("need_refresh_rn", true);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                ConfigTask.abtestCookieConfig(mContext);
                YDEventListener.sendSavedUserOptoin(mContext);
                fetchUserProfile();
            }

            @Override
            public void onLoginFail(LoginException reason) {
                dismissDialog();
                // The failure toast gets ":" and the error message appended only when the
                // exception carries a non-empty message.
                String result = "登录失败";
                if (!TextUtils.isEmpty(reason.getErrorMessage())) {
                    result = result + ":";
                    result = result + reason.getErrorMessage();
                }
                DictToast.show(LoginActivity.this, result);
            }
        });
        client.login(this, loginname, password);
    }

    /**
     * 判断已安装的微博版本是否支持SSO登录
     */
    private Boolean isSinaSDKSupportSSO() {
        // True only when the installed Weibo version has at least two dot-separated parts and a
        // major number of 3 or more. "5.2.0" gives true, "2.9" false, and "3" false with its
        // single part. A non-numeric major throws, is caught, and gives false, as does a missing
        // app.
        String versionName = PackageUtil.getPkgVersionName(this,
                "com.sina.weibo");
        if (versionName != null) {
            try {
                String[] parts = versionName.split("\\.");
                if (parts.length > 1 && Integer.valueOf(parts[0]) >= 3)
                    return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    private void getWXLoginInfo(String code) {
        YDUrl url = new YDUrl.Builder().build();
        // The WX code and app id fill the login URL template, followed by the query string from a
        // default YDUrl.
        String urlStr = String.format(LoginConsts.SSO_WX_LOGIN_URL, code, "YOUR_WX_APP_ID") + url.toUrlString(true);
        getLoginInfo(urlStr);
    }

    private void getACTLoginInfo(String access_token, String opid) {
        YDUrl url = new YDUrl.Builder().build();
        // Fills the SSO template with the current ssoType, the access token and the openid, which
        // is empty for Weibo, then appends the default YDUrl query string.
        String urlStr = String.format(LoginConsts.SSO_HTTPS_LOGIN_URL, ssoType, access_token, opid) + url.toUrlString(true);

        getLoginInfo(urlStr);
    }

    private void getLoginInfo(final String url) {
        // The dialog stays up through a successful reply and is dismissed later in
        // fetchUserProfile's callbacks.
        showDialog();
        DictHttpClient.get(url, null, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The name, user id and "DICT-PC" come from the JSON body, while the two session
                // tokens come from the reply's cookie headers. The image URL is optional and
                // defaults to null.
                String username = response.optString("username");
                String userid = response.optString("userid");
                String sess = response.optString("DICT-PC");
                String sessToken = DictHttpClient.parseCookie(headers, "DICT_SESS");
                String loginToken = DictHttpClient.parseCookie(headers, "DICT_LOGIN");
                String imageUrl = response.optString("imageurl", null);

                // All five values must be non-empty; if any one is missing, the account is not
                // bound and a failure toast is shown.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(userid) ||
                        TextUtils.isEmpty(sess) || TextUtils.isEmpty(sessToken) ||
                        TextUtils.isEmpty(loginToken)) {
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    return;
                }

                // Binds the account with the current ssoType, so the stored login type matches the
                // SDK that produced the token.
                User.getInstance().updateAndBindAccount(LoginActivity.this, username, userid,
                        sess, sessToken, loginToken, ssoType, imageUrl);

                Stats.doEventStatistics("login", "login_done", ssoType);
                fetchUserProfile();
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                dismissDialog();
                //Failure
                LoginActivity.logError(statusCode, e, errorResponse);

                // -1000 is reported when there is no error body or it has no "ecode" field.
                int ecode = -1000;
                if (errorResponse != null) {
                    ecode = errorResponse.optInt("ecode", -1000);
                }
                Toast.makeText(LoginActivity.this, "登录失败，错误码：" + ecode,
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ssoType decides who gets the result. Once either SSO flow has set it, results go to that
        // SDK until the web-based QQ login clears it. The request-code branch below serves
        // results that arrive while ssoType is null, such as the web-based QQ login.
        if ("tsina".equals(ssoType) && mSsoHandler != null) {
            //sso登录结果回调
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            return;
        } else if ("cqq".equals(ssoType)) {
            mTencent.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Only reached when ssoType is null. A canceled or failed result does nothing, and no
        // token is read here; fetchUserProfile works from the userid already held by User.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == WEIBO_LOGIN_REQUEST) {
            Stats.doEventStatistics("login", "login_done", "tsina");
        } else if (requestCode == QQ_LOGIN_REQUEST) {
            Stats.doEventStatistics("login", "login_done", "cqq");
        }
        fetchUserProfile();
    }

    private void showDialog() {
        // Not cancelable, so back cannot dismiss it while a request is running, and its
        // transparent background leaves only the waiting layout visible.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setCancelable(false).show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_waiting);
            ((TextView) dialog.findViewById(R.id.text_view_message)).setText("登录中……");
        }
    }

    /**
     * Does nothing when no dialog has been built yet; dismissing one that is already gone has no
     * visible effect.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause so the dialog does not stay attached when the screen leaves the
        // foreground; async callbacks may call dismissDialog again later.
        dismissDialog();
    }

    /**
     * Builds a "login_fail" statistics record from the status code, the throwable message and the
     * error body. Null values are dropped from the record by JSONObject.put, and any exception is
     * swallowed so logging never interrupts the failure path.
     */
    static public void logError(int status, Throwable error, JSONObject object) {

        String throwableString = null;
        String errorResponseString = null;
        int statusCode = status;

        try {
            if (error != null) {
                throwableString = error.getMessage();
            }
            if (object != null) {
                errorResponseString = object.toString();
            }

            JSONObject json = new JSONObject().put("other", "login_fail")
                    .put("statusCode", statusCode)
                    .put("throwable", throwableString)
                    .put("errorResponse", errorResponseString);

            Stats.log(json);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the profile for the current userid. A load failure logs the account out again and
     * leaves the screen open. An empty nickname triggers NicknameAvatarTask with User's nickname,
     * and its failure also logs out. An empty avatar triggers AvatarTask, and either result
     * finishes. So a missing avatar never blocks login, but a missing nickname can.
     */
    private void fetchUserProfile() {
        new UserProfileTask(User.getInstance().getUserid(), new UserProfileTask.Completion<UserProfile>() {
            @Override
            public void onError(Exception error) {
                YLog.w(TAG, "Fetch user profile fail, error msg = " + error.toString());
                dismissDialog();
                Toast.makeText(LoginActivity.this, getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
                clear();
            }

            @Override
            public void onSuccess(UserProfile response) {
                dismissDialog();
                String newUserName = User.getInstance().getNickname();
                if (TextUtils.isEmpty(response.nickname)) {
                    new NicknameAvatarTask(newUserName, new NicknameAvatarTask.Completion<String>() {
                        @Override
                        public void onError(Exception error) {
                            Toast.makeText(LoginActivity.this, getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
                            clear();
                        }

                        @Override
                        public void onSuccess(String response) {
                            setResultOkAndFinish();
                        }
                    }).execute();
                } else if (TextUtils.isEmpty(response.avatarUrl)) {
                    new NicknameAvatarTask.AvatarTask(new NicknameAvatarTask.Completion<String>() {
                        @Override
                        public void onError(Exception error) {
                            setResultOkAndFinish();
                        }

                        @Override
                        public void onSuccess(String response) {
                            setResultOkAndFinish();
                        }
                    }).execute();
                } else {
                    setResultOkAndFinish();
                }
            }
        }).execute();
    }

    private void setResultOkAndFinish() {
        // Posts a logged-in LoginState before finishing, then checks the review plan and returns
        // RESULT_OK with login_success and from_lock extras.
        LoginState event = new LoginState();
        event.isLogin = true;
        EventBus.getDefault().post(event);

        ((DictApplication) getApplication()).checkReviewPlan();
        Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("from_lock", mIsFromLock);
        intent.putExtra("login_success", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        // The home button goes through onBackPressed, so it returns from the form to the chooser
        // exactly as back does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Clearing focus makes the focus listeners hide the keyboard before the screen changes.
        mEmailView.clearFocus();
        mPasswordView.clearFocus();
        if (container.getVisibility() == View.VISIBLE) {
            playExitLoginNeteaseEmailAnim(container);
        } else close();
    }

    /**
     * Returns RESULT_CANCELED with login_success false and posts a not-logged-in LoginState, so
     * listeners hear about a cancel as well as a success.
     */
    private void close() {
        Intent intent = new Intent();
        intent.putExtra("from_lock", mIsFromLock);
        intent.putExtra("login_success", false);
        setResult(Activity.RESULT_CANCELED, intent);

        LoginState event = new LoginState();
        event.isLogin = false;
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Undoes the account binding when the profile step fails after a successful login exchange.
     */
    private void clear() {
        User.getInstance().logoutAndUnbindAccount(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        // While the form is shown the back key is consumed here and plays the return animation;
        // any other key, or back on the chooser, gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && container.getVisibility() == View.VISIBLE) {
            playExitLoginNeteaseEmailAnim(container);
            isHandle = true;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    /**
     * Null or empty input gives false; otherwise the whole string must match EMAIL_PATTERN, which
     * is compiled on every call.
     */
    public static boolean validEmail(String email) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(email)) {
            CharSequence inputStr = email;
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * The tip is attached only when non-empty and is shown only on the non-wordbook layout; the
     * caller's requestCode comes back with the result.
     */
    public static void goToLoginActivity(Activity activity, int requestCode, String tips) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (!TextUtils.isEmpty(tips)) {
            intent.putExtra("tip_text", tips);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
