/*
 * Comment response envelope of code, comments and message. getCommentsJson re-serializes only the
 * comment array with Gson and returns an empty string when data is null.
 */
package com.youdao.mdict.models;

import com.google.gson.Gson;

public class CommentResponse {

    public int code = 0;
    public CommentElement[] data = null;
    public String msg = null;

    public String getCommentsJson() {
        String dataString = "";
        if (this.data == null) {
            return dataString;
        }
        Gson gson = new Gson();
        dataString = gson.toJson(this.data);
        return dataString;
    }
}
