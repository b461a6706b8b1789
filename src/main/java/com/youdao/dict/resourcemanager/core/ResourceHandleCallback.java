/*
 * Callback pair reporting the start and finish of resource handling, each tagged with a State.
 */
package com.youdao.dict.resourcemanager.core;

public interface ResourceHandleCallback {
    public enum State {
        INIT,
        UPDATE,
        NOT_RUN,
        ERROR
    }
    public void onRMHandlerStart(State state);
    public void onRMHandlerFinish(State state);
}
