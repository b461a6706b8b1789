/*
 * Holds one error record: the class it came from, a reason string, an optional throwable and data,
 * and an isHttp flag that starts false.
 */
package com.netease.atm.sdk.logfeedback;

import com.netease.atm.sdk.util.StringUtil;

public class ExceptionInfo {
    public Class classError;
    private String reason = "";
    public Throwable throwable;
    public String data;
    public boolean isHttp = false;

    public ExceptionInfo(Class cls){
        this.classError = cls;
    }

    public ExceptionInfo(Class cls, String reason, Throwable throwable){
        this.classError = cls;
        this.reason = reason;
        this.throwable = throwable;
    }

    public void appendReason(String error){
        if (!StringUtil.isBlank(error)){
            // Joins reasons with " | ": "a" plus "b" gives "a | b". A blank reason is replaced
            // outright, and a blank error leaves the reason unchanged.
            reason = ((StringUtil.isBlank(reason)) ? "" : reason + " | ") + error;
        }
    }
    public String getReason(){
        return reason;
    }
}
