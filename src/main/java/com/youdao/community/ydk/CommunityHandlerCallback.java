/*
 * Routes the native side of the shared bridge callbacks (sharing, images, recording, voice
 * playback and login) to a weakly held ICommunityHandler, while the base class receives the host
 * and YDKManager. Each override looks the handler up again first; if it has been collected, the
 * void methods do nothing and the boolean methods return false, so no reply reaches the page from
 * here.
 */
package com.youdao.community.ydk;

import com.google.gson.JsonObject;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ShareInfo;

import java.lang.ref.WeakReference;

/**
 * callback for community
 */
public class CommunityHandlerCallback extends CommunityBaseHandlerCallback {
    /**
     * Weak so this callback does not keep the handler alive; each override shadows it with a local
     * named ref.
     */
    WeakReference<ICommunityHandler> ref;

    private ICommunityHandler getRef() {
        return ref.get();
    }

    public CommunityHandlerCallback(Object host, YDKManager ydkManager, ICommunityHandler ref) {
        super(host, ydkManager);
        this.ref = new WeakReference<ICommunityHandler>(ref);
    }

    @Override
    public void share(final Message respMsg, ShareInfo shareInfo) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            ref.share(respMsg, shareInfo);
        }
    }

    @Override
    public void chooseImage(Message message) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            ref.chooseImage(message);
        }
    }

    @Override
    public boolean startRecord() {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            return ref.startRecord();
        }

        return false;
    }

    @Override
    public boolean stopRecord() {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            return ref.stopRecord();
        }

        return false;
    }

    @Override
    public boolean playVoice(Message message, String voiceUrl, float currentTime) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            // The extra playback fields are read from the message only when a handler exists, each
            // defaulting to null when absent.
            String poster = YDKMsgUtils.optString(message, "poster", null);
            String link = YDKMsgUtils.optString(message, "link", null);
            JsonObject options = YDKMsgUtils.optJsonObject(message, "options", null);

            return ref.playVoice(voiceUrl, currentTime, poster, link, options);
        }

        return false;
    }

    @Override
    @Deprecated
    public boolean pauseVoice(Message message, String voiceUrl) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            return ref.pauseVoice(voiceUrl);
        }

        return false;
    }

    @Override
    public boolean stopVoice(Message message, String voiceUrl) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            return ref.stopVoice(voiceUrl);
        }

        return false;
    }

    @Override
    public void uploadImage(Message respMsg, String localPath, int isShowProgressTips) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            ref.uploadImage(respMsg, localPath);
        }
    }

    /**
     * The message is handed over so the handler can answer the login request itself.
     */
    @Override
    public void login(final Message respMsg) {
        ICommunityHandler ref = getRef();
        if (ref != null) {
            ref.login(respMsg);
        }
    }
}
