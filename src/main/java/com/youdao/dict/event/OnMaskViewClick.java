package com.youdao.dict.event;

/**
 * 点击Mask 消失了
 */

public class OnMaskViewClick {
}
