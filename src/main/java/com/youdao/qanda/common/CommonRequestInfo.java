/*
 * getRequestString returns an empty string, since nothing is appended to its builder.
 */
package com.youdao.qanda.common;

/**
 * 通用参数处理
 */
public class CommonRequestInfo {
    public String getRequestString() {
        StringBuilder post = new StringBuilder();
        return post.toString();
    }
}
