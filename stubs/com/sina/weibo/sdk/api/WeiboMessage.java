// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMessage, not served by any registry): a one-item message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
