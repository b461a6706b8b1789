/*
 * Carries a numeric login error code and maps the known codes to user-facing Chinese messages.
 */
package com.youdao.dict.activity.account.utils;

public class LoginException extends Exception {
    private static final long serialVersionUID = -4368396151762944135L;

    public static final int SUCCESS = 0;
    public static final int CODE_UNKNOWN = -1;

    public static final int CODE_PASSWORD_ERROR = 460;
    public static final int CODE_USER_NOT_EXIST = 420;
    public static final int CODE_EXCEED_LOGIN_TIMES = 412;

    private int loginErrorCode;

    /**
     * The superclass is built without a message, so getMessage returns null; callers read the code
     * or getErrorMessage instead.
     */
    public LoginException(int loginErrorCode) {
        super();
        setLoginErrorCode(loginErrorCode);
    }

    public int getLoginErrorCode() {
        return loginErrorCode;
    }

    public void setLoginErrorCode(int loginErrorCode) {
        this.loginErrorCode = loginErrorCode;
    }

    /**
     * Returns an empty string for SUCCESS, CODE_UNKNOWN and any code not listed below.
     */
    public String getErrorMessage() {
        String errorMsg = "";
        switch (loginErrorCode) {
        case CODE_PASSWORD_ERROR:
            errorMsg = "帐号或密码错误";
            break;
        case CODE_USER_NOT_EXIST:
            errorMsg = "用户名不存在";
            break;
        case CODE_EXCEED_LOGIN_TIMES:
            errorMsg = "您今天登录错误次数已经太多，请明天再试";
            break;
        }
        return errorMsg;
    }
}
