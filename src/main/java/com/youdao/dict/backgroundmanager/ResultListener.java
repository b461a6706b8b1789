/*
 * Callback the handler invokes with a key's stored result, which can be null.
 */
package com.youdao.dict.backgroundmanager;

public interface ResultListener {
    public void onResult(Object result);
}
