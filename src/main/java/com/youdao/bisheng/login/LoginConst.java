/*
 * Holds the URL templates and the header and cookie names that the login clients share by
 * extending this class. The static block builds the endpoint URLs from a base host and the product
 * name. The subclasses fill the %s placeholders later with String.format. getCommonInfo builds a
 * device-info suffix and caches it per instance.
 */
package com.youdao.bisheng.login;

import com.youdao.dict.common.utils.MobileInfoUtils;

public class LoginConst {
    private static final String HTTPS_URL = "https://dict.example";

    private static final String HTTP_URL = "http://dict.example";

    private static final String PRODUCT = "DICT";

    protected static final String HTTPS_LOGIN_URL;

    protected static final String HTTP_LOGIN_URL;

    protected static final String RP_URL;

    protected static final String CQ_URL;
    static {
        // Its two %s take the URL-encoded username and password; the HTTPS client then appends
        // getCommonInfo().
        HTTPS_LOGIN_URL = HTTPS_URL
                + "/login/acc/login?tp=urstoken&cf=7&f=true&show=true&app=mobile&username=%s&password=%s&um=true&product="
                + PRODUCT;
        // Its single %s takes the encoded pci value returned by the rp request.
        HTTP_LOGIN_URL = HTTP_URL + "/login/acc/login?app=mobile&tp=urstoken&cf=7&show=true&pci=%s&um=true&product="
                + PRODUCT;
        // Its %s, the tp parameter, takes the URL-encoded username.
        RP_URL = HTTP_URL + "/login/acc/rp?app=mobile&tp=%s&al=rsa&um=true&product=" + PRODUCT;
        CQ_URL = HTTPS_URL + "/login/acc/co/cq?cf=7&um=true&product=" + PRODUCT;
    }

    protected static final String UTF_8_FORMAT = "utf-8";

    /**
     * Filled with the raw username and password, then RSA-encrypted and sent as a header rather
     * than in the URL.
     */
    protected static final String USER_PASS = "username=%s&password=%s";

    protected static final String URS_PERSIST_COOKIE_KEY = "DICT-PC";

    protected static final String URS_USER_ID_KEY = "userid";

    protected static final String URS_USER_NAME_KEY = "username";

    protected static final String SESSION_COOKIE_PREFIX = "DICT_SESS";

    protected static final String LOGIN_COOKIE_PREFIX = "DICT_LOGIN";

    /**
     * Each field starts with &, so the result can be appended straight onto a URL that already has
     * a query string.
     */
    protected static final String COMMON_INFO =
            "&systemName=android" + "&systemVersion=%s" + "&resolution=%s"
                    + "&pdtVersion=%s" + "&deviceType=%s";

    private String commonInfo;

    /**
     * Formats the string once per instance and returns the cached copy afterwards, so device
     * values read on the first call are reused.
     */
    protected String getCommonInfo() {
        if (commonInfo == null) {
            commonInfo = String.format(
                    COMMON_INFO,
                    MobileInfoUtils.getSystemVersion(),
                    MobileInfoUtils.getScreenResolution(),
                    MobileInfoUtils.getAppVersion(),
                    MobileInfoUtils.getDeviceName());
        }

        return commonInfo;
    }
}
