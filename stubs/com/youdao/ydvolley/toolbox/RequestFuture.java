// Stand-in for the maker's volley fork (com.youdao.ydvolley.toolbox), which no registry serves.
// Replaces com.youdao.ydvolley.toolbox.RequestFuture: a Future that a request completes; hands on to the served
// volley's RequestFuture.
package com.youdao.ydvolley.toolbox;

import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {

    private final com.android.volley.toolbox.RequestFuture<T> mFuture = com.android.volley.toolbox.RequestFuture.newFuture();

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<E>();
    }

    private RequestFuture() {
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        return mFuture.isCancelled();
    }

    @Override
    public boolean isDone() {
        return mFuture.isDone();
    }

    @Override
    public void onResponse(T response) {
        mFuture.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // the served volley's own error (ServerError, TimeoutError, ...) where VolleyError.from only wrapped it,
        // so get() throws it as its cause
        boolean wrapped = error.getClass() == VolleyError.class && error.getCause() instanceof com.android.volley.VolleyError;
        mFuture.onErrorResponse(wrapped ? (com.android.volley.VolleyError) error.getCause() : error);
    }
}
