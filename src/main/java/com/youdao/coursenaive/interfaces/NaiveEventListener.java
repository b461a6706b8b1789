/*
 * Callback a native screen registers so React code can hide or show its action bar.
 */
package com.youdao.coursenaive.interfaces;

/**
 * <说明>
 *     native原生类注册一个类，用来监听react发生的行为
 */

public interface NaiveEventListener {
    void hideActionbar();
    void showActionbar();
}
