/*
 * Pairs a session cookie with a login cookie. The constructor sets both, and the fields are public
 * as well as reachable through the getters and setters.
 */
package com.youdao.dict.activity.account.utils;

public class CqResult {
    public String sessionCookie;
    public String loginCookie;

    public String getSessionCookie() {
        return sessionCookie;
    }

    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public CqResult(String sessionCookie, String loginCookie) {
        super();
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
    }

}
