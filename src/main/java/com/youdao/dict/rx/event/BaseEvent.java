/*
 * Empty root type for the event classes; holds no state.
 */
package com.youdao.dict.rx.event;

public class BaseEvent {

    public BaseEvent() {
    }

}
