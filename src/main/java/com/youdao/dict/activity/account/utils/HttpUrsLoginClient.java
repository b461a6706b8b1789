/*
 * Logs a user in by username and password in the background and reports the outcome to a listener.
 * login starts a LoginTask, which fetches an RSA public key and an id, then MD5-hashes the
 * password. It RSA-encrypts the credentials with that key and sends them in an "lo" header. On a
 * reply it reads the account fields from the JSON body and the cookies from Set-Cookie, and binds
 * them to User. Every outcome is passed as a value to onPostExecute, which turns it into
 * onLoginSuccess or onLoginFail on the listener set with setLoginListener.
 */
package com.youdao.dict.activity.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Response;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.common.User;
import com.youdao.community.common.LoginConsts;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.ysdk.network.NetworkException;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class HttpUrsLoginClient {
    private LoginListener loginListener;
    
    public HttpUrsLoginClient() {
    }
    
    /**
     * Returns at once; the listener must be set before the task finishes, because onPostExecute
     * reads it only then.
     */
    public void login(Context context, String account, String password) {
        new LoginTask(context).execute(account, password);
    }
    
    /**
     * Looks at each Set-Cookie header in order and splits it on ";". The first segment that starts
     * with key wins, and the text is cut at the position of the first "=" in the whole header
     * string. Returns null when no segment matches, and the caller's isEmpty check then treats the
     * login as failed.
     */
    private String parseCookie(List<String> cookies, String key) {
        int size = cookies.size();
        for (int i = 0; i < size; i++) {
            String[] values = cookies.get(i).split(";");
            for (String value : values) {
                if (value.startsWith(key)) {
                    int index = cookies.get(i).indexOf("=");
                    return value.substring(index + 1);
                }
            }
        }
        return null;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }
    
    /**
     * Always throws. A tpcode starting with 460, 420 or 412 becomes a LoginException carrying that
     * code, and a missing tpcode (optString gives "") or any other value becomes -1. Malformed
     * JSON throws JSONException instead.
     */
    public void handleErrorResponse(String response) throws Exception{
        JSONObject jObj = new JSONObject(response);
        String tpCode = jObj.optString("tpcode");
        if (tpCode.startsWith("460")) {
            throw new LoginException(460);
        }
        if (tpCode.startsWith("420")) {
            throw new LoginException(420);
        }
        if (tpCode.startsWith("412")) {
            throw new LoginException(412);
        }
        throw new LoginException(-1);
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Results travel as return values rather than being thrown: code 0 means success, another
     * LoginException means a known failure, and any other Exception is a failure that is logged.
     */
    private class LoginTask extends UserTask<String, Void, Object> {
        
        private WeakReference<Context> mContextRef;
        
    
        public LoginTask(Context context) {
            // Keeps only the application context, weakly, so an activity passed to login is not
            // held while the request runs.
            this.mContextRef = new WeakReference<Context>(context.getApplicationContext());
        }
        
        @Override
        public Object doInBackground(String... params) {
            try {
                String account = params[0];
                String password = params[1];
                // A null rpResult skips the request entirely and ends in LoginException(-1).
                RpResult rpResult = LoginUtil.getRpResult("urstoken", "rsa");
                if (null != rpResult) {
                    String host = new YDUrl.Builder().build().toUrlString(true);
                    // The key id pci is formatted into the login URL, and the query string from
                    // YDUrl is appended after it.
                    String loginUrl = String.format(LoginConsts.URS_HTTP_LOGIN_URL, rpResult.getPci()) + host;
                    String plainText = String.format("username=%s&password=%s", account,
                            Util.convertStringToMD5Format(password));
                    byte[] loData;
                    // The server's key in pc is hex text, so it is decoded to bytes before
                    // encryption, and the ciphertext is hex-encoded again before it goes into the
                    // header.
                    loData = EncryptUtil.rsa(plainText.getBytes("UTF-8"),
                            EncryptUtil.hexDecode(rpResult.getPc().getBytes("UTF-8")));
                    String lo = new String(EncryptUtil.hexEncode(loData), "UTF-8");
                    Headers hds = new Headers.Builder().add("lo", lo).build();
                    NetworkTasks.UrsLoginTask loginTask = new NetworkTasks.UrsLoginTask(hds, loginUrl);
                    try {
                        
                        String userObj = loginTask.execute();
                        Response rs = loginTask.getResponse();
                        JSONObject jObj = new JSONObject(userObj);
                        String username = jObj.optString("username");
                        String userId = jObj.optString("userid");
                        String freeCookie = jObj.optString("DICT-PC");
    
                        List<String> cookies = rs.headers("Set-Cookie");
                        String paidCookie = parseCookie(cookies, "DICT_SESS");
                        String baiduCookie = parseCookie(cookies, "DICT_LOGIN");
                        String source = "urstoken";
                        // All five values must be non-empty. If any one is missing, the method
                        // falls through to the -1 result even though the request succeeded.
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userId)
                                && !TextUtils.isEmpty(freeCookie) && !TextUtils.isEmpty(paidCookie)
                                && !TextUtils.isEmpty(baiduCookie)) {
                            User.getInstance().updateAndBindAccount(mContextRef.get(), username, userId, freeCookie,
                                    paidCookie, baiduCookie, source, null);
                            return new LoginException(0);
                        }
                    } catch (NetworkException e) {
                        // A network failure that has a response is turned into a coded
                        // LoginException by handleErrorResponse, and the outer catch returns it.
                        // Without a response the method falls through to -1.
                        Response rs = loginTask.getResponse();
                        if (rs != null) {
                            String errorJson = rs.body().string();
                            handleErrorResponse(errorJson);
                        }
                    }
                }
            } catch (Exception e) {
                return e;
            }
            return new LoginException(-1);
        }
        
        public void onPostExecute(Object obj) {
            if (null != loginListener) {
                if (obj instanceof LoginException) {
                    LoginException loginException = (LoginException) obj;
                    if (loginException.getLoginErrorCode() == 0) {
                        loginListener.onLoginSuccess();
                    } else {
                        loginListener.onLoginFail(loginException);
                    }
                } else if (obj instanceof Exception) {
                    ((Exception)obj).printStackTrace();
                    loginListener.onLoginFail(new LoginException(-1));
                }
            }
        }
        
    }
}
