/*
 * Carries a single tab position index, which is zero unless the sender sets it.
 */
package com.youdao.dict.event;

public class MainTabChangeEvent {
    public int position;
}
