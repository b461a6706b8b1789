package com.netease.atm.sdk.api;

/**
 * 登陆接口
 */
public interface LoginDelegate{
    /** 获取用户名 */
    String getSSPUsername();

    /** 用户登陆 */
    void doLogin();

    /** 获取用户信息 */
    String getSSPInfo();
}
