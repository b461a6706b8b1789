// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.BaseMediaObject, not served by any registry): shared content.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String description;
}
