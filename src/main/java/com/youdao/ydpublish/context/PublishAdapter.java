package com.youdao.ydpublish.context;

/**
 * What the host app gives the publish module through PublishContext.attach.
 */
public interface PublishAdapter {
}
