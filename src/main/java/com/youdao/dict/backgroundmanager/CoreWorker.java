/*
 * Contract for submitting keyed work, with Callable results reported to a BackgroundManager.
 */
package com.youdao.dict.backgroundmanager;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface CoreWorker {

    public abstract <K> void work(K key, Runnable runnale);
    
    public abstract <K, T> Future<T> work(K key, Callable<T> callable,BackgroundManager crosser);

}
