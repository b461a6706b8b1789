/*
 * Holds two custom permission name strings, both under the com.youdao.dict.permission prefix.
 */
package com.youdao.dict;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.youdao.dict.permission.MIPUSH_RECEIVE";

    public static final String RECEIVE_MSG="com.youdao.dict.permission.RECEIVE_MSG";
  }
}
