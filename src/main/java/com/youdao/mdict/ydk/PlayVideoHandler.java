/*
 * Handles a request to play a video. handle reads localId, poster, link and options from the
 * message and builds an InfolineElement from them. It passes the element to the abstract
 * playVideo, which a subclass implements, and then answers the message with the ok object.
 */
package com.youdao.mdict.ydk;

import com.google.gson.JsonObject;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.models.InfolineElement;

/**
 * webview播放视频逻辑
 */
public abstract class PlayVideoHandler extends BaseJsHandler {
    @Override
    public void handle(Message msg) {
        String videoUrl = YDKMsgUtils.optString(msg,"localId",null);
        String poster = YDKMsgUtils.optString(msg,"poster",null);
        String infoUrl = YDKMsgUtils.optString(msg,"link",null);
        JsonObject otherInfo = YDKMsgUtils.optJsonObject(msg,"options",null);
        playVideo(videoUrl,poster,infoUrl,otherInfo);
        // The reply is sent after playVideo returns, whether or not the options parsed.
        mYdkManager.response(msg, JsonUtils.makeOkJsonObject());
    }

    /**
     *
     * @param videoUrl 视频地址
     * @param poster 视频海报
     * @param infoUrl 链接地址
     * @param otherInfo 其他选项
     */
    private void playVideo(String videoUrl, String poster, String infoUrl, JsonObject otherInfo){
        InfolineElement videoInfo = new InfolineElement();
        videoInfo.url = infoUrl;
        videoInfo.videourl = videoUrl;
        // The poster becomes a one-element images array even when it is null.
        videoInfo.images = new String[]{poster};
        if(otherInfo != null){
            try {
                if(otherInfo.has("style")){
                    videoInfo.style = otherInfo.get("style").getAsString();
                }

                if(otherInfo.has("infoId")){
                    videoInfo.id = otherInfo.get("infoId").getAsLong();
                }

                // baseUrl, when present, replaces the link set above. Options apply in order, and
                // one failure skips the rest. For example, with a valid style and infoId abc,
                // style is set, getAsLong throws, and baseUrl is never read.
                if(otherInfo.has("baseUrl")){
                    videoInfo.url = otherInfo.get("baseUrl").getAsString();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        playVideo(videoInfo);
    }

    public abstract void playVideo(InfolineElement videoInfo);
}
