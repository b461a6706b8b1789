package com.youdao.jssdk.model;

public class PostInfo extends BaseInfo {
    private String postId;

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
