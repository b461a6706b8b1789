/*
 * Holds a version number, zero until set, with an optional message.
 */
package com.youdao.mdict.models;

public class Version {
    public long version = 0;
    public String msg;
}
