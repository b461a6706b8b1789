// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.BaseRequest, not served by any registry): a share request.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
