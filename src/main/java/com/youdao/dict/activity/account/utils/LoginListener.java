/*
 * Callbacks reporting a login outcome, with a failure carrying a LoginException that holds the
 * error code.
 */
package com.youdao.dict.activity.account.utils;

public interface LoginListener {
    public void onLoginSuccess();
    public void onLoginFail(LoginException result);
}
