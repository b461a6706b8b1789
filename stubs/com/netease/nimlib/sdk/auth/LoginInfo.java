// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.auth.LoginInfo, not served by any registry): account and token.
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }
}
