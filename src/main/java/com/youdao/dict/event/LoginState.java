/*
 * Holds two independent login flags, both false until a sender sets them.
 */
package com.youdao.dict.event;

public class LoginState {
    public boolean isLogOut;
    public boolean isLogin;
}
