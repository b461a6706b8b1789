package com.youdao.bisheng.database;

/**
 * 保存在本地的一个用户：id 和登录 cookie
 */
public class UserItem {
    private final String id;
    private final String cookie;

    public UserItem(String id, String cookie) {
        this.id = id;
        this.cookie = cookie;
    }

    public String getId() {
        return id;
    }

    public String getCookie() {
        return cookie;
    }
}
