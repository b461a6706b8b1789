package com.youdao.dict.event;

/**
 * 取消订阅
 */

public class UnSubscribe {

}
