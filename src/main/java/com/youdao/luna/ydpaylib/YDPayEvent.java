package com.youdao.luna.ydpaylib;

import org.greenrobot.eventbus.EventBus;

/**
 * this is pay event which will send to your activity by event bus.
 */

public class YDPayEvent {
    public String itemId;
    public String itemType;
    public PayResult payResult;

    /**
     * convenience way for send sticky event to the subscriber
     */
    public static void postAResult(PayResult result){
        YDPayEvent event = new YDPayEvent();

        // itemId and itemType come from the manager's most recent payWX or payAli call.
        YDPayManager manager = YDPayManager.getInstance();
        event.itemId = manager.getItemId();
        event.itemType = manager.getItemType();
        event.payResult = result;

        // Posted as sticky, so a subscriber that registers after the result still receives the
        // latest one.
        EventBus.getDefault().postSticky(event);
    }
}
