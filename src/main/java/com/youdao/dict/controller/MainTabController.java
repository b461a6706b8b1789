/*
 * Lets a tab's Activity return which Operator a repeated tab click should trigger.
 */
package com.youdao.dict.controller;

/**
 * 主框架内的Activity可实现此接口，用于第二次点击Tab时处理 Activity，刷新的问题
 */
public interface MainTabController {

    enum Operator {
        REFRESH, // 刷新
        SCROLL_UP, // 向上翻页
        NULL;
    }

    /**
     * 可知第二次点击是做什么事
     */
    public Operator onMainTabClick();

}
