/*
 * Logs in over the HTTP base URL in two steps. rp fetches a pc and pci pair; doLoginWithHttp then
 * RSA-encrypts "username=...&password=..." with pc, sends it hex-encoded as the lo header, and
 * puts pci in the URL. login must run rp first because the second request depends on its result. A
 * 200 reply becomes a UserInfo built from JSON fields and response cookies, and other statuses map
 * to LoginException codes by tpcode prefix.
 */
package com.youdao.bisheng.login;

import com.youdao.bisheng.debug.Logger;
import com.youdao.bisheng.utils.EncryptionUtils;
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

public class UrsHttpClient extends LoginConst{

    /**
     * Exceptions from either step, including LoginException and parse or I/O errors, propagate
     * without wrapping.
     */
    public UserInfo login(HttpClient client, String username, String password)
            throws Exception {
        // get rp
        RpResult rp = rp(client, username, password);
        // do login with rp
        UserInfo user = doLoginWithHttp(client, username, password, rp);
        return user;
    }

    public RpResult rp(HttpClient client, String username, String password)
            throws Exception {

        HttpClientUtils.setTimeout(client, 3000);
        HttpClientUtils.setApn(client);

        // Only the encoded username fills RP_URL's single placeholder.
        String url = String.format(RP_URL, URLEncoder.encode(username, "UTF-8"), password);
        Logger.debug(this, "requesting rp");

        HttpPost post = new HttpPost(url);
        // Unlike CqClient, I/O failures here are not turned into network-error LoginExceptions.
        HttpResponse response = client.execute(post);

        StatusLine statusLine = response.getStatusLine();
        int code = statusLine.getStatusCode();

        // A non-200 rp reply gives CODE_UNKNOWN without the body being read.
        if (code != HttpStatus.SC_OK) {
            Logger.debug("Login with service failed. code = " + code + " "
                    + username);
            throw new LoginException(LoginException.CODE_UNKNOWN);
        } else {
            return handleRpResponse(response);
        }
    }

    private RpResult handleRpResponse(HttpResponse response) throws Exception {
        String responseText = StringUtils.getResponseString(response);

        RpResult result = new RpResult();

        JSONObject content = new JSONObject(responseText);
        // optString turns missing fields into empty strings, so a reply without pc or pci still
        // gives an RpResult.
        result.setPc(content.optString("pc"));
        result.setPci(content.optString("pci"));
        return result;
    }

    /**
     * Logs in with the credentials RSA-encrypted by the key returned from rp.
     */
    private UserInfo doLoginWithHttp(HttpClient client, String name,
            String password, RpResult rp) throws Exception {
        HttpClientUtils.setTimeout(client, 3000);
        HttpClientUtils.setApn(client);

        // The values go in unencoded: "user1" and "pw" give "username=user1&password=pw", which
        // becomes UTF-8 bytes.
        String plain = String.format(USER_PASS, name, password);
        byte[] data = plain.getBytes(UTF_8_FORMAT);
        String exponentHex = rp.getPc();
        // pc arrives as a hex string and is decoded to bytes, which go to EncryptionUtils.rsa as
        // its second argument.
        byte[] exponent = StringUtils.hexStringToByteArray(exponentHex);
        data = EncryptionUtils.rsa(data, exponent);
        // The encrypted bytes are hex-encoded so they can travel as a header value.
        String lo = StringUtils.byteArrayToHexString(data);
        String pci = URLEncoder.encode(rp.getPci(), "UTF-8");
        String requestUrl = String.format(HTTP_LOGIN_URL, pci);
        HttpPost post = new HttpPost(requestUrl);
        post.addHeader("lo", lo);
        HttpResponse response = client.execute(post);
        StatusLine statusLine = response.getStatusLine();
        int code = statusLine.getStatusCode();

        if (code != HttpStatus.SC_OK) {
            Logger.debug("Login with service failed. code = " + code + " "
                    + name);
            throw handleError(response);
        } else {
            return handleLoginResponse(response);
        }
    }

    /**
     * Name, user id and persist cookie come from the JSON body, with missing fields as empty
     * strings. The session and login cookies come from the response cookies. The persist cookie is
     * the value CqClient.cq later posts as its DICT-PC header.
     */
    private UserInfo handleLoginResponse(HttpResponse response) throws Exception {
        String responseText = StringUtils.getResponseString(response);

        UserInfo userInfo = new UserInfo();
        JSONObject object = new JSONObject(responseText);
        userInfo.setUserName(object.optString(URS_USER_NAME_KEY));
        userInfo.setUserId(object.optString(URS_USER_ID_KEY));
        userInfo.setPersistCookie(object.optString(URS_PERSIST_COOKIE_KEY));
        userInfo.setSessionCookie(WebUtils.getCookie(response, SESSION_COOKIE_PREFIX));
        userInfo.setLoginCookie(WebUtils.getCookie(response, LOGIN_COOKIE_PREFIX));
        return userInfo;
    }

    /**
     * It is declared to return an exception but throws on every path. Unlike CqClient's version, a
     * non-JSON body throws the JSON parse exception, not a LoginException.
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
}
