package com.youdao.community;

import com.youdao.ydpublish.context.PublishAdapter;

/**
 * The dictionary's side of the publish module, attached through PublishContext when the app
 * starts. The module asks the host for nothing yet.
 */
public class DictPublishAdapter implements PublishAdapter {
}
