/*
 * Holds one mutable debug switch that chooses the test server when true.
 */
package com.youdao.ydchatroom.consts;

public class ChatroomConsts {

    /**
     *该值为true表示调试
     */
    public static boolean DEBUG = false;
}
