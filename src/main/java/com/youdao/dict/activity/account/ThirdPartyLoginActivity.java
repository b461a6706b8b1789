/*
 * Runs a third-party account login through an embedded web page and a chain of three HTTP
 * requests, each started from the previous one's success callback. First the RP request returns pc
 * and pci, and pci goes into the login page URL loaded in the WebView. When the WebView finishes
 * loading the success page, a poll sends pc and receives the user name, id, image URL and
 * persistent cookie. The persistent cookie is then exchanged for session and login cookies. Once
 * all values are present, the account is bound and the activity finishes with RESULT_OK. Any
 * network failure shows a toast and closes the activity.
 */
package com.youdao.dict.activity.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.community.common.LoginConsts;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.lib.http.AsyncHttpResponseHandler;
import com.youdao.lib.http.JsonHttpResponseHandler;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppActivity;
import com.youdao.mdict.ydk.DictYDKWebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginActivity extends BaseWebAppActivity {

    WebView webView;
    /**
     * Read from the intent extra and used to fill the RP, login and poll URLs, and also passed on
     * when the account is bound.
     */
    String thirdPartyName;  // 第三方登录平台类型
    String userid;
    String username;
    String sessionCookie;
    String loginCookie;
    String persistCookie;
    String imageUrl;

    /**
     * Both stay null until the RP response arrives. pci only selects the login page, while pc is
     * kept so that the later poll can identify this login attempt.
     */
    String pc = null;
    String pci = null;

    @Override
    protected Object getTarget() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_third_party_login;
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.third_party_webview);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        thirdPartyName = getIntent().getStringExtra("com.youdao.dict.THIRD_PARTY_TYPE_MESSAGE");
        getSupportActionBar().setTitle("帐号认证");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.setWebViewClient(new DictYDKWebViewClient() {
            // Loads every navigation in this same WebView and reports it handled. Redirects
            // therefore stay inside the view, where onPageFinished can see the success page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                YLog.d("onPageFinished", url);
                // An exact string comparison, so the poll starts only when the finished URL
                // matches character for character; the same URL with a query string would not
                // trigger it.
                if (url.equals("http://cidian.youdao.com/weibo2cidian-success.html")) {
                    pollLoginInfoWithPc();
                }
            }
        });

        getPcAndPci();
    }

    private void getPcAndPci() {
        // The second format argument is an empty string, so only the platform name varies in the
        // request URL.
        String rpUrl = String.format(LoginConsts.RP_URL, thirdPartyName, "");
        DictHttpClient.get(rpUrl, null, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getString throws JSONException when a key is absent. The exception is only
                    // printed, so no page is loaded and the activity stays open.
                    pc = response.getString("pc");
                    pci = response.getString("pci");

                    // The login page is loaded only when both pc and pci are non-empty.
                    if (!Utils.textEmpty(pc) &&
                            !Utils.textEmpty(pci)) {
                        String loginUrl = String.format(LoginConsts.LOGIN_URL, thirdPartyName, pci);
                        webView.loadUrl(loginUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(),
                        "网络异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void pollLoginInfoWithPc() {
        Map<String, String> headers = new HashMap<String, String>();
        // pc must already be set by getPcAndPci; it is sent as a header so the server can return
        // the result of this specific login.
        headers.put("pc", pc);
        String pollUrl = String.format(LoginConsts.POLL_URL, thirdPartyName);
        DictHttpClient.get(pollUrl, headers, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                YLog.d("pollLoginInfoWithPc", "response received");
                // A response without DICT-PC is treated as not logged in yet, and nothing further
                // happens until the next success page load.
                if (!TextUtils.isEmpty(response.optString("DICT-PC"))) {
                    username = response.optString("username");
                    userid = response.optString("userid");
                    persistCookie = response.optString("DICT-PC");
                    // Unlike the other fields, which default to an empty string, a missing
                    // imageurl leaves imageUrl null.
                    imageUrl = response.optString("imageurl", null);
                    getAccessToken();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(),
                        "网络异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void getAccessToken() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("DICT-PC", persistCookie);
        // The application context is captured for binding the account because the callback may run
        // after the activity has changed state.
        final Context ctx = getApplicationContext();
        DictHttpClient.get(LoginConsts.CQ_URL, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The session and login cookies come from the response headers, not the body,
                // which is ignored.
                sessionCookie = DictHttpClient.parseCookie(headers, "DICT_SESS");
                loginCookie = DictHttpClient.parseCookie(headers, "DICT_LOGIN");
                // All five values must be non-empty. If any is missing, a failure toast is shown
                // but the activity stays open and no result is set.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userid) &&
                        !TextUtils.isEmpty(persistCookie) && !TextUtils.isEmpty(sessionCookie) && !TextUtils.isEmpty(loginCookie)) {
                    User.getInstance().updateAndBindAccount(ctx, username, userid,
                            persistCookie, sessionCookie, loginCookie, thirdPartyName, imageUrl);
                    setResult(Activity.RESULT_OK);
                    Toast.makeText(ThirdPartyLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ThirdPartyLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(getApplicationContext(),
                        "网络异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the superclass teardown, using the instance returned by
        // getWebView.
        WebViewUtil.destroy(this, getWebView());
    }

    @Override
    public String getControllerId() {
        return "ThirdPartyLoginActivity";
    }

}
