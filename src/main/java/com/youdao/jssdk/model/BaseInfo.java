package com.youdao.jssdk.model;

/**
 * The result part of every answer of the bridge: code 1000 is success.
 */
public class BaseInfo {
    public static final int CODE_OK = 1000;
    public static final int CODE_ERROR = 1001;

    private int code = CODE_OK;
    private String errMsg = "ok";

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
