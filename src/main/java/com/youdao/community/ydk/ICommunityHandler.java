/*
 * Screen-side contract that both bridge classes call into: the first nine methods serve the shared
 * callbacks (sharing, images, recording, voice, login), the rest serve the community bridge API.
 * Most boolean results are returned to the bridge callback, and methods taking a Message give the
 * implementer the request to answer.
 */
package com.youdao.community.ydk;

import com.google.gson.JsonObject;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ShareInfo;

public interface ICommunityHandler {
	void share(Message respMsg, ShareInfo shareInfo);

	void chooseImage(Message respMsg);

	boolean startRecord();

	boolean stopRecord();

	boolean playVoice(String url, float currentTime, String poster, String link, JsonObject options);

	boolean pauseVoice(String localId);

	boolean stopVoice(String localId);

	boolean uploadImage(Message respMsg, String localPath);

	void login(Message respMsg);

	void postEditor(Message message, String url, String channel);

	void showReplyInfo(int replyCount);

	void showUC();

	void showReplyEditor(boolean silence, String topicId, String replyTo, String topicUrl, String title);

	void showPostDelete(String topicId);

	void setTitle(String title);

	void showChannel();

	void close(String msg);

	void setRefreshEnabled(boolean enable);

	void setRefreshing(boolean refreshing);

	void setLoadMoreEnabled(boolean enable);

	void setLoadingMore(boolean loading);

}
