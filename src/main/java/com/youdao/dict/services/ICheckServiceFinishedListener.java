package com.youdao.dict.services;

/**
 * Told when one of the start-up tasks that a service waits for has finished.
 */
public interface ICheckServiceFinishedListener {
    void checkTaskFinished();
}
