package com.youdao.dict.rx;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: send posts an event to every subscriber of its type at that moment.
 */
public class RxBus {
    private static final Subject<Object, Object> sBus =
            new SerializedSubject<Object, Object>(PublishSubject.create());

    public static void send(Object event) {
        sBus.onNext(event);
    }

    public static <T> Observable<T> filter(Class<T> eventType) {
        return sBus.ofType(eventType);
    }
}
