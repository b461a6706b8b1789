/*
 * Swaps a user's persist cookie for fresh session and login cookies. cq posts to CQ_URL with the
 * persist cookie as a header, and on HTTP 200 copies both cookies from the response into the same
 * UserInfo it was given. Transport failures become network errors, and a reply without a session
 * cookie becomes a session error. For any other status, handleError parses the JSON body and maps
 * its tpcode to a LoginException code.
 */
package com.youdao.bisheng.login;

import android.text.TextUtils;

import com.youdao.bisheng.debug.Logger;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.dict.common.utils.WebUtils;
import com.youdao.bisheng.utils.HttpClientUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * cq client
 */
public class CqClient extends LoginConst{

    public UserInfo cq(HttpClient client, UserInfo user) throws LoginException {
        String persistCookie = user.getPersistCookie();
        HttpClientUtils.setTimeout(client, 3000);
        HttpClientUtils.setApn(client);
        Logger.debug(this, "cq url is " + CQ_URL);
        HttpPost post = new HttpPost(CQ_URL);
        post.addHeader(URS_PERSIST_COOKIE_KEY, persistCookie);
        HttpResponse response = null;
        try {
            response = client.execute(post);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new LoginException(LoginException.CODE_NETWORK_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            throw new LoginException(LoginException.CODE_NETWORK_ERROR);
        }
        // response is non-null here because both execute failures throw above.
        StatusLine statusLine = response.getStatusLine();
        int code = statusLine.getStatusCode();
        
        if(code != HttpStatus.SC_OK){
            // handleError throws on every path, so this throw is only there to satisfy the
            // compiler.
            throw handleError(response);
        }
        
        String sessionCookie = WebUtils.getCookie(response, SESSION_COOKIE_PREFIX);
        String loginCookie = WebUtils.getCookie(response, LOGIN_COOKIE_PREFIX);
        // Only the session cookie is required; the login cookie is stored even when empty.
        if(TextUtils.isEmpty(sessionCookie)){
            throw new LoginException(LoginException.CODE_SESSION_ERROR);
        }
        // The passed UserInfo is updated in place, so its name, id and persist cookie are kept.
        user.setSessionCookie(sessionCookie);
        user.setLoginCookie(loginCookie);
        return user;
    }

    /**
     * An unreadable or non-JSON body gives CODE_UNKNOWN. Otherwise tpcode is matched by prefix:
     * "460..." gives CODE_PASSWORD_ERROR, "420..." gives CODE_USER_NOT_EXIST, and anything else,
     * including a missing tpcode that optString returns as "", gives CODE_UNKNOWN.
     */
    private LoginException handleError(HttpResponse response) throws LoginException {
        JSONObject object = null;
        try {
            String value = StringUtils.getResponseString(response);
            Logger.debug(this, "login failed " + value);
            object = new JSONObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new LoginException(LoginException.CODE_UNKNOWN);
        }
        String code = object.optString("tpcode");
        if (code.startsWith("460")) {
            throw new LoginException(LoginException.CODE_PASSWORD_ERROR);
        } else if (code.startsWith("420")) {
            throw new LoginException(LoginException.CODE_USER_NOT_EXIST);
        } else {
            throw new LoginException(LoginException.CODE_UNKNOWN);
        }

    }

}
