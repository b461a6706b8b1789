/*
 * Declares the actions an H5 ad can request: opening its landing page, skipping, enabling or
 * disabling interaction, and changing ad progress. Bridge Messages carry the details for two of
 * these actions.
 */
package com.youdao.dict.ad.h5Ad;

import com.youdao.jssdk.jsbridge.entity.Message;

public interface H5AdCallbackInterface {
    /**
     * 打开广告落地页
     *
     * @param msg
     */
    public void openUrl(Message msg);

    /**
     * 跳过广告
     */
    public void skipAd();

    /**
     * 广告交互
     */
    public void startAdInteract();

    /**
     * 禁用广告交互
     */
    public void stopAdInteract();

    /**
     * 处理广告进程
     *
     * @param message
     */
    public void changeAdProgress(Message message);
}
