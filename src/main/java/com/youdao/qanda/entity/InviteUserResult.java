/*
 * Gson response holding only an error code and a message, with no payload.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class InviteUserResult {


    /**
     * Returns 0 when the JSON lacks an "error" key, because int fields default to 0.
     */
    public int getError() {
        return mError;
    }

    public void setError(int error) {
        this.mError = error;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }
    /**
     * error : int
     * msg : string
     */

    @SerializedName("error")
    private int mError;
    @SerializedName("msg")
    private String mMsg;




}
