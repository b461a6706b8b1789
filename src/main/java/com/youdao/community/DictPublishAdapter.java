package com.youdao.community;

import com.youdao.ydpublish.context.PublishAdapter;

/**
 * The dictionary's side of the publish module, handed to it through PublishContext.attach.
 */
public class DictPublishAdapter implements PublishAdapter {
}
