package com.youdao.common;

/**
 * Gets the result of an asynchronous request; null where the request gave nothing.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
