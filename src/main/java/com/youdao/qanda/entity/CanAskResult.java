/*
 * Gson envelope for an ask-permission response: an int error code, a message string, and a nested
 * AllowAsk object holding a single boolean flag.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class CanAskResult {


    /**
     * error : int
     * data : object
     * msg : string
     */
    @SerializedName("error")
    private int mError;
    /**
     * Null when the JSON has no "data" object, so check getData() before calling isAllowAsk().
     */
    @SerializedName("data")
    private AllowAsk mData;
    @SerializedName("msg")
    private String mMsg;

    public int getError() {
        return mError;
    }

    public void setError(int mError) {
        this.mError = mError;
    }

    public AllowAsk getData() {
        return mData;
    }

    public void setData(AllowAsk mData) {
        this.mData = mData;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    /**
     * Its field has no annotation, so Gson matches the key "allowAsk" by the field name; it is
     * false when absent.
     */
    public static class AllowAsk {

        private boolean allowAsk;

        public boolean isAllowAsk() {
            return allowAsk;
        }

        public void setAllowAsk(boolean allowAsk) {
            this.allowAsk = allowAsk;
        }
    }


}
