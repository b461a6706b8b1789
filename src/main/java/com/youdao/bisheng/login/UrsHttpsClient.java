/*
 * Logs in with one HTTPS POST whose query string carries the URL-encoded username and password
 * plus device info. A 200 reply becomes a UserInfo built from its JSON body and its cookies. Any
 * other status is mapped through the body's tpcode to a LoginException code.
 */
package com.youdao.bisheng.login;

import com.youdao.bisheng.debug.Logger;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.dict.common.utils.WebUtils;
import com.youdao.bisheng.utils.HttpClientUtils;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class UrsHttpsClient extends LoginConst {

    public UserInfo login(HttpClient client, String username, String password)
            throws Exception {
        String encodedName = URLEncoder.encode(username, "UTF-8");
        // Both values are URL-encoded, so a password such as "a&b" is sent as "a%26b" and cannot
        // break the query string.
        String url = String.format(HTTPS_LOGIN_URL, encodedName, URLEncoder.encode(password, "UTF-8"));
        // Device fields follow the product parameter, as in
        // "...&product=DICT&systemName=android&systemVersion=...".
        url += getCommonInfo();
        HttpClientUtils.setTimeout(client, 3000);
        HttpClientUtils.setApn(client);
        // the password is masked in the logged url
        Logger.debug(this, "login url is " + String.format(HTTPS_LOGIN_URL, encodedName, "***") + getCommonInfo());
        HttpPost post = new HttpPost(url);
        // I/O failures from execute propagate as thrown, not as network-error LoginExceptions.
        HttpResponse response = client.execute(post);

        StatusLine statusLine = response.getStatusLine();
        int code = statusLine.getStatusCode();

        if (code != HttpStatus.SC_OK) {
            Logger.debug("Login with service failed. code = " + code + " "
                    + username);
            // handleError throws on every path, so this throw only satisfies the compiler.
            throw handleError(response);
        } else {
            return handleResponse(response);
        }
    }

    /**
     * tpcode is matched by prefix: "460..." gives CODE_PASSWORD_ERROR, "420..." gives
     * CODE_USER_NOT_EXIST, and anything else, including a missing field, gives CODE_UNKNOWN. A
     * non-JSON body throws the parse exception instead.
     */
    private LoginException handleError(HttpResponse response) throws Exception {
        String responseText = StringUtils.getResponseString(response);
        Logger.debug(this, "login failed " + responseText);

        JSONObject object = new JSONObject(responseText);
        String errorCode = object.optString("tpcode");
        if (errorCode.startsWith("460")) {
            throw new LoginException(LoginException.CODE_PASSWORD_ERROR);
        } else if (errorCode.startsWith("420")) {
            throw new LoginException(LoginException.CODE_USER_NOT_EXIST);
        } else {
            throw new LoginException(LoginException.CODE_UNKNOWN);
        }
    }

    private UserInfo handleResponse(HttpResponse response) throws Exception {
        String responseText = StringUtils.getResponseString(response);
        // the response carries the persist cookie, so only its length is logged
        Logger.debug("result received, length " + (responseText == null ? 0 : responseText.length()));

        UserInfo userInfo = new UserInfo();
        // optString turns missing name, id or persist-cookie fields into empty strings instead of
        // failing.
        JSONObject object = new JSONObject(responseText);
        userInfo.setUserName(object.optString(URS_USER_NAME_KEY));
        userInfo.setUserId(object.optString(URS_USER_ID_KEY));
        userInfo.setPersistCookie(object.optString(URS_PERSIST_COOKIE_KEY));
        // The session and login cookies come from the response cookies, not the JSON body.
        userInfo.setSessionCookie(WebUtils.getCookie(response,
                SESSION_COOKIE_PREFIX));
        userInfo.setLoginCookie(WebUtils.getCookie(response,
                LOGIN_COOKIE_PREFIX));
        return userInfo;
    }
}
