/*
 * Talks to the login server and drives a login from start to finish. getRpResult and getCqResult
 * are blocking helpers: the first reads a "pc"/"pci" pair, and the second sends a "pc" value as
 * the DICT-PC header and reads the DICT_SESS and DICT_LOGIN cookies from the reply.
 * getSSOLoginInfo sends a third-party token asynchronously and binds the returned account in User.
 * It then hands off to fetchUserProfile, which may create a nickname or avatar before reporting
 * back. Each path through the shown callbacks ends in a single listener.onFail or
 * listener.onSuccess, after the onPre call made at the start.
 */
package com.youdao.dict.activity.account.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.community.task.NicknameAvatarTask;
import com.youdao.community.task.UserProfileTask;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.community.common.LoginConsts;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.model.UserProfile;
import com.youdao.dict.statistics.Stats;
import com.youdao.lib.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * Returns null when the response body is empty. A body that is missing "pc" or "pci" makes
     * JSONObject.getString throw, and that exception reaches the caller because the method
     * declares throws Exception.
     */
    public static RpResult getRpResult(String type, String al) throws Exception {
        YDUrl ydUrl = new YDUrl.Builder().build();
        // The request URL is the formatted RP_URL with type and al filled in, followed by the
        // query string of a YDUrl built with no base address.
        String str = String.format(LoginConsts.RP_URL, type, al) + ydUrl.toUrlString(true);
        NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(str);
        
        RpResult rpResult = null;
        String jsonStr = task.execute();
        if(!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String pc = jsonObject.getString("pc");
            String pci = jsonObject.getString("pci");
            rpResult = new RpResult(pc, pci);
        }
        return rpResult;
    }

    /**
     * Returns null for any status other than 200 and for any exception on the way, so callers
     * cannot tell a network failure from a rejected "pc" value.
     */
    public static CqResult getCqResult(String pc) {
        try {
            Map<String, String> httpHeaders = new HashMap<String, String>();
            httpHeaders.put("DICT-PC", pc);

            YDUrl.Builder builder = new YDUrl.Builder(LoginConsts.CQ_URL);
            YDUrl ydUrl = builder.build();

            HttpResponse httpResponse = DictHttpClient.getResponse(ydUrl.toUrlString(true), httpHeaders, null);
            if(httpResponse.getStatusLine().getStatusCode() == 200) {
                String dictSess = DictHttpClient.parseCookie(httpResponse.getAllHeaders(), "DICT_SESS");
                String dictLogin = DictHttpClient.parseCookie(httpResponse.getAllHeaders(), "DICT_LOGIN");
                return new CqResult(dictSess, dictLogin);
            }
        } catch (Exception e) { }
        return null;
    }

    /**
     * Returns right after queuing the request. onPre runs synchronously on the caller's thread
     * before anything is sent, and the rest of the flow arrives later in the handler callbacks.
     */
    public static void getSSOLoginInfo(String access_token, String app_key, String type, final LoginListener listener) {

        // pre
        listener.onPre();

        YDUrl ydUrl = new YDUrl.Builder().build();
        String url = String.format(LoginConsts.SSO_HTTPS_LOGIN_URL, type, access_token, app_key) + ydUrl.toUrlString(true);

        final Context ctx = DictApplication.getInstance();
        // Copied into a final local because the anonymous handler below needs it and the parameter
        // is not final.
        final String ssoType = type;

        DictHttpClient.get(url, null, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject objResponse) {

                String uname = objResponse.optString("username");
                String userid = objResponse.optString("userid");
                String pc = objResponse.optString("DICT-PC");
                String dictSess = DictHttpClient.parseCookie(headers, "DICT_SESS");
                String dictLogin = DictHttpClient.parseCookie(headers, "DICT_LOGIN");
                // The avatar defaults to null rather than an empty string, so a missing "imageurl"
                // is passed on to User as null.
                String avatarUrl = objResponse.optString("imageurl", null);

                // All five values must be non-empty for the login to count; the avatar is the only
                // optional field.
                if (TextUtils.isEmpty(uname)
                        || TextUtils.isEmpty(userid)
                        || TextUtils.isEmpty(pc)
                        || TextUtils.isEmpty(dictSess)
                        || TextUtils.isEmpty(dictLogin)) {
                    Toast.makeText(ctx, "登录失败", Toast.LENGTH_SHORT).show();
                    // fail
                    listener.onFail();
                } else {
                    // The account is bound before the profile is fetched because fetchUserProfile
                    // reads the userid from User. If a later profile step fails, it unbinds the
                    // account again.
                    User.getInstance().updateAndBindAccount(ctx, uname, userid, pc, dictSess, dictLogin, ssoType, avatarUrl);
                    Stats.doEventStatistics("login", "login_done", ssoType);

                    fetchUserProfile(listener);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                logError(statusCode, e, errorResponse);

                // -1000 is the code shown when there is no error body, or when the body has no
                // "ecode" field.
                int errorCode = -1000;
                if (errorResponse != null) {
                    errorCode = errorResponse.optInt("ecode", -1000);
                }

                Toast.makeText(DictApplication.getInstance(), "登录失败，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                // fail
                listener.onFail();
            }
        });
    }

    /**
     * org.json's put with a null value removes the key, so with no throwable and no error body the
     * logged object holds only "other" and "statusCode". Any exception here is swallowed, so the
     * failure path still reaches listener.onFail.
     */
    private static void logError(int statusCode, Throwable e, JSONObject errorResponse) {
        try {
            String throwableNew = e == null ? null : e.getMessage();
            String errorResponseNew = errorResponse == null ? null : errorResponse.toString();
            JSONObject json = new JSONObject().put("other", "login_fail").put("statusCode", statusCode)
                    .put("throwable", throwableNew).put("errorResponse", errorResponseNew);
            Stats.log(json);
        } catch (Exception ignored) { }
    }


    /**
     * Works only after User holds the new account. A profile error logs out and fails. An empty
     * nickname starts a nickname task, whose failure also logs out. Otherwise an empty avatar
     * starts an avatar task, and either outcome of that task counts as success.
     */
    public static void fetchUserProfile(final LoginListener listener) {
        new UserProfileTask(User.getInstance().getUserid(),
                new UserProfileTask.Completion<UserProfile>() {
            @Override
            public void onError(Exception error) {
                YLog.w(this, "Fetch user profile fail, error msg = " + error.toString());
                Toast.makeText(DictApplication.getInstance(), R.string.login_failure, Toast.LENGTH_SHORT).show();
                User.getInstance().logoutAndUnbindAccount(DictApplication.getInstance());
                // fail
                listener.onFail();
            }

            @Override
            public void onSuccess(UserProfile response) {
                String userName = User.getInstance().getNickname();
                // The nickname check comes first and returns, so when both the nickname and the
                // avatar are empty only the nickname task runs here.
                if(TextUtils.isEmpty(response.nickname)) {
                    // The nickname requested is the one User currently holds, which was taken from
                    // the SSO "username" field during binding.
                    new NicknameAvatarTask(userName, new NicknameAvatarTask.Completion<String>() {
                        @Override
                        public void onError(Exception error) {
                            Toast.makeText(DictApplication.getInstance(), R.string.login_failure, Toast.LENGTH_SHORT).show();
                            User.getInstance().logoutAndUnbindAccount(DictApplication.getInstance());
                            // fail
                            listener.onFail();
                        }

                        @Override
                        public void onSuccess(String response) {
                            setResultOkAndFinish(listener);
                        }
                    }).execute();
                    return;
                }
                if(TextUtils.isEmpty(response.avatarUrl)) {
                    // The avatar result is ignored: both onError and onSuccess finish the login as
                    // successful, so a missing avatar never blocks login.
                    new NicknameAvatarTask.AvatarTask(new NicknameAvatarTask.Completion<String>() {
                        @Override
                        public void onError(Exception error) {
                            setResultOkAndFinish(listener);
                        }

                        @Override
                        public void onSuccess(String response) {
                            setResultOkAndFinish(listener);
                        }
                    }).execute();
                    return;
                }
                setResultOkAndFinish(listener);
            }

        }).execute();
    }

    /**
     * Only forwards to onSuccess.
     */
    private static void setResultOkAndFinish(final LoginListener l) {
        l.onSuccess();
    }


    /**
     * Callbacks for one login attempt: onPre fires before the request, then one of onFail or
     * onSuccess fires after it.
     */
    public interface LoginListener {
        void onPre();
        void onFail();
        void onSuccess();
    }

}
