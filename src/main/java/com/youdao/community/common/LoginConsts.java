package com.youdao.community.common;

public class LoginConsts {
    public static final String LOGIN_COOKIE_KEY = "DICT_LOGIN";
    public static final String SESSION_COOKIE_KEY = "DICT_SESS";

    // Sign-in server. The host is a placeholder like the other hosts of DictSetting: no sign-in
    // service is reached, so every sign-in fails as it does offline.
    private static final String LOGIN_HOST = "https://login.vendor.example";
    /** Checks the persistent cookie (header DICT-PC) and answers new session and login cookies. */
    public static final String CQ_URL = LOGIN_HOST + "/login/acc/query/cookie";
    /** %1$s third-party type, %2$s app id: answers pc and pci. */
    public static final String RP_URL = LOGIN_HOST + "/login/acc/login?app=mobile&product=DICT&tp=%s&cf=7&show=true&format=json&username=%s";
    /** %1$s third-party type, %2$s pci: the third party's login page. */
    public static final String LOGIN_URL = LOGIN_HOST + "/login/acc/login?app=mobile&product=DICT&tp=%s&cf=7&show=true&pci=%s";
    /** %s third-party type: polled until the third-party login finishes. */
    public static final String POLL_URL = LOGIN_HOST + "/login/acc/query/poll?product=DICT&tp=%s";
    /** %1$s sso type, %2$s access token, %3$s open id or app key. */
    public static final String SSO_HTTPS_LOGIN_URL = LOGIN_HOST + "/login/acc/co/cq?product=DICT&tp=%s&cf=7&fr=1&tk=%s&oi=%s";
    /** %1$s WeChat code, %2$s WeChat app id. */
    public static final String SSO_WX_LOGIN_URL = LOGIN_HOST + "/login/acc/co/cq?product=DICT&tp=wechat&cf=7&fr=1&code=%s&appid=%s";
    /** %s pci: the account login of the app's own users. */
    public static final String URS_HTTP_LOGIN_URL = LOGIN_HOST + "/login/acc/urs/verify/check?app=mobile&product=DICT&tp=urstoken&cf=7&fr=1&pci=%s";
}
