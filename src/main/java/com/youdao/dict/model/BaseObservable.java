/*
 * Posts change notifications as Android messages to a single handler; setting a new handler
 * replaces the old one.
 */
package com.youdao.dict.model;

import android.os.Handler;
import android.os.Message;

public class BaseObservable {

    protected Handler mObserverHandlers = null;

    public void setObserverHandler(Handler observerHandler) {
        this.mObserverHandlers = observerHandler;
    }

    public void notifyObservers(int msgWhat, Object o) {
        // With no handler set, notifications are dropped.
        if (mObserverHandlers != null) {
            Message msg = Message.obtain(mObserverHandlers, msgWhat, o);
            msg.sendToTarget();
        }
    }
}
