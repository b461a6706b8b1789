/*
 * Process-wide registry that links keyed background work to listeners on the handler's thread.
 * postBackgroundEvent records the key and runs the callable through BackgroundLoader; the worker
 * then calls postResult, which stores the result and sends the key to ResultHandler.
 * registerBackgroundEvent stores a listener and also sends the key, so a result that arrived
 * earlier is still delivered. The handler reads the result and listener under the manager's lock
 * and calls the listener outside it.
 */
package com.youdao.dict.backgroundmanager;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

public class BackgroundManager {
    private static volatile BackgroundManager mInstance = null;
    /**
     * Built during class initialization with the Looper of the thread that loads this class. It
     * needs mInstance's initializer to run first, which the declaration order guarantees.
     */
    private final static Handler mResultHandler = new ResultHandler(
            getInstance());
    private final HashSet<String> mKeys = new HashSet<String>();
    private final HashMap<String, ResultListener> mLiteners = new HashMap<String, ResultListener>();
    private final HashMap<String, Object> mResult = new HashMap<String, Object>();

    private BackgroundManager() {

    }
    
    public static BackgroundManager getInstance() {
        if (mInstance == null) {
            synchronized (BackgroundManager.class) {
                if (mInstance == null) {
                    mInstance = new BackgroundManager();
                }
            }
        }
        return mInstance;
    }

    public void postBackgroundEvent(String key, Callable<Object> callable) {
        synchronized (this) {
            mKeys.add(key);
        }
        BackgroundLoader.onLoad(key, callable, getInstance());
    }

    /**
     * Keys stay recorded after their result arrives, until they are unregistered.
     */
    public synchronized boolean checkEvent(String key) {
        return mKeys.contains(key);
    }

    public synchronized void postResult(String key, Object result) {
        mResult.put(key, result);
        Message msg = new Message();
        msg.obj = key;
        mResultHandler.sendMessage(msg);
    }

    /**
     * If no result is stored yet, this immediate message calls the listener with null, and the
     * listener is called again once postResult runs.
     */
    public void registerBackgroundEvent(String key, ResultListener listener) {
        synchronized (this) {
            mLiteners.put(key, listener);
        }
        Message msg = new Message();
        msg.obj = key;
        mResultHandler.sendMessage(msg);
    }

    public synchronized void unRegisterBackgroundEvent(String key) {
        mKeys.remove(key);
        mResult.remove(key);
        mLiteners.remove(key);
    }

    public synchronized void unRegisterBackgroundEvents() {
        mKeys.clear();
        mResult.clear();
        for (ResultListener listener : mLiteners.values()) {
            if (listener == null) {
                break;
            }
        }
        mLiteners.clear();
    }

    private static final class ResultHandler extends Handler {

        private WeakReference<BackgroundManager> mCrosserReference;

        public ResultHandler(BackgroundManager crosser) {
            mCrosserReference = new WeakReference<BackgroundManager>(crosser);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundManager crosser = mCrosserReference.get();
            if (crosser != null) {
                String key = (String) msg.obj;
                Object result;
                ResultListener listener;
                synchronized (crosser) {
                    result = crosser.mResult.get(key);
                    listener = crosser.mLiteners.get(key);
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }
    }

}
