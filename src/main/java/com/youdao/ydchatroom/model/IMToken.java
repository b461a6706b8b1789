package com.youdao.ydchatroom.model;

/**
 * The IM account the server hands the signed-in user (read from JSON): the account id and token to
 * sign in to IM with, and the user's own id.
 */
public class IMToken {
    private String accid;
    private String token;
    private String userId;

    public String getAccid() {
        return accid;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
