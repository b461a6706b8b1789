package com.youdao.mdict.push.events;

/**
 * 收到消息中心通知的消息
 */

public class PushMessageCenterEvent {

}
