/*
 * Carries a tab type string, which stays null until setTab assigns it.
 */
package com.youdao.dict.event;

/**
 * 订阅
 */

public class Subscribe {
    public String tabType;

    public void setTab(String tab) {
        tabType = tab;
    }

}
