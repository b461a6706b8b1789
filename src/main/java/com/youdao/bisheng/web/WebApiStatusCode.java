/*
 * Integer status codes carried in the API status message, each paired with a Chinese text for
 * display. Only SUCCESS (0) counts as success in WebApiResult.isError, and a code missing from the
 * map yields null from get.
 */
package com.youdao.bisheng.web;

import java.util.HashMap;
import java.util.Map;

public class WebApiStatusCode {

    public static final int SUCCESS = 0;
    public static final int AUTH_ERROR = -1;
    public static final int UNKNOWN_ERROR = 1;
    public static final int UNKNOWN_API = 2;
    public static final int INVALID_INPUT = 3;
    public static final int NOT_LOGIN = 4;
    public static final int UNKNOWN_USER = 5;
    public static final int PASSWORD_ERROR = 6;
    /**
     * Public and mutable; it is filled by the static block when the class loads.
     */
    public static final Map<Integer, String> statusCodeMap = new HashMap<Integer, String>();

    static {
        statusCodeMap.put(SUCCESS, "成功");
        statusCodeMap.put(AUTH_ERROR, "无效的访问权限");
        statusCodeMap.put(UNKNOWN_ERROR, "未知错误");
        statusCodeMap.put(UNKNOWN_API, "该api不存在");
        statusCodeMap.put(INVALID_INPUT, "无效的输入，请检查输入参数");
        statusCodeMap.put(NOT_LOGIN, "用户未登录");
        statusCodeMap.put(UNKNOWN_USER, "未知用户，请检查cookie");
        statusCodeMap.put(PASSWORD_ERROR, "密码错误");
    }
}
