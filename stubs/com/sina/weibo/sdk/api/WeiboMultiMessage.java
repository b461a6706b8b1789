// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage, not served by any registry): text and image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
