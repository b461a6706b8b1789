/*
 * Base for a network call returning Result: subclasses supply the OkHttpClient and execute, and
 * cancel stops calls carrying this task's tag.
 */
package com.youdao.common.network;

import com.squareup.okhttp.OkHttpClient;

public abstract class AbstractNetworkTask<Result> {

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        // With no explicit tag, the task itself becomes the tag.
        if (tag == null) {
            tag = this;
        }
        return tag;
    }

    public void cancel() {
        getOkHttpClient().cancel(tag);
    }

    protected abstract OkHttpClient getOkHttpClient();

    public abstract Result execute() throws Exception;
}
