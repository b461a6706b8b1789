/*
 * YLog drops every message under NONE; FULL passes messages on to its priority check.
 */
package com.youdao.common.log;

/**
 * 注意：为了方便开发测试，正式发布正式环境时，应设置为LogLevel.NONE<br>
 */
public enum LogLevel {

    FULL, NONE;

}
