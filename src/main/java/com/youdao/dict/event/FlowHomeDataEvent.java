package com.youdao.dict.event;

/**
 * 流式卡片更新事件
 * 首页使用
 */

public class FlowHomeDataEvent {
}
