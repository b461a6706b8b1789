package com.youdao.dict.listeners;

public interface OnYDKResponseListener {
    /**
     * Receives a request for more content, with the action and callback strings as given.
     */
    void onGetMore(String action, String callback);
}
