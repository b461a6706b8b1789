// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken, not served by any registry): an access
// token and when it expires; valid while it is not empty and not expired.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token = "";
    private long expiresTime;

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token == null ? "" : token;
        try {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            expiresTime = 0;
        }
    }

    /** A token read back from its text alone carries no expiry; null when there is no token. */
    public static Oauth2AccessToken parseAccessToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return new Oauth2AccessToken(token, null);
    }

    public String getToken() {
        return token;
    }

    /** When the token expires, in milliseconds since the epoch (0: no expiry known). */
    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }
}
