/*
 * Payload-free subclass of BaseEvent whose type alone is the signal.
 */
package com.youdao.dict.rx.event;

public class ADRefreshEvent extends BaseEvent {
    public ADRefreshEvent() {

    }
}
