package com.youdao.dict.backgroundmanager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BackgroundLoader {
    private BackgroundLoader(){
        throw new AssertionError();
    }
    
    public static <K, T> Future<T> onLoad(K key, Callable<T> callable,
            BackgroundManager crosser) {
        CoreWorker ahandler = new ExecuteWorker(Executors
                .newSingleThreadExecutor(PriorityThreadFactory
                        .newBackgroupThreadFactory()));
        Future<T> result = ahandler.work(key, callable, crosser);
        return result;
    }
}
