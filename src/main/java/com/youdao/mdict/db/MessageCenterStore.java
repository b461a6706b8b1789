/*
 * Process-wide holder of the message center's MessageTag. It is restored from preferences when
 * first created and saved back as JSON text after each change. updateMessageTag replaces the tag
 * only when the new data differs in last count message id or is newer, carrying the current time
 * forward when needed. The hide methods and appendPush change the current tag in place. Every
 * writer goes through doSave under the store's monitor, so the field and the saved copy change
 * together.
 */
package com.youdao.mdict.db;

import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.mdict.models.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterStore {
    private static MessageCenterStore sInstance;
    private MessageTag mMessageTag;


    public static MessageCenterStore getInstance() {
        if(sInstance == null){
            sInstance = new MessageCenterStore();
        }
        return sInstance;
    }

    private MessageCenterStore() {
        String oldMessageTag = PreferenceUtil.getString("message_center_tag_data", null);
        init(oldMessageTag);
    }

    private void init(String tagData) {
        if(!TextUtils.isEmpty(tagData)){
            try {
                mMessageTag = new MessageTag(tagData);
            } catch (JSONException e) {
                YLog.w("MessageCenterStore",e);
            }
        }
        // Missing or unparseable saved data leaves the field null, so an empty JSON object is
        // parsed to take its place.
        if(mMessageTag == null){
            try {
                mMessageTag = new MessageTag("{}");
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 获取消息中心的状态Tag，需要满足：
     * 1、实时更新
     * 2、可以读取旧的
     * 3、可以多线程读取(按照浅copy来处理)
     * @return
     */
    public MessageTag getMessageTag(){
        return mMessageTag;
    }

    /**
     * 清空数据
     */
    public void cleanMessageTag(){
        // The empty tag passes through the same change check, so the clear takes effect only if it
        // differs in last count id or time from the current tag.
        updateMessageTag("{}");
    }

    /**
     * 更新数据，根据info的msgId对比即可决定是否更新。
     * @param tagData json data.
     * @return true表示更新了 false没变化
     */
    public boolean updateMessageTag(String tagData){
        return updateMessageTag(tagData, false);
    }

    private synchronized boolean updateMessageTag(String tagData,boolean forceUpdate) {
        MessageTag newTag = null;
        // Empty or unparseable input leaves newTag null, so the method returns false and keeps the
        // current tag. A parsed tag is accepted when forced, when its last count message id
        // differs, or when its time is later.
        if(!TextUtils.isEmpty(tagData)){
            try {
                newTag = new MessageTag(tagData);
            } catch (JSONException e) {
                YLog.w("MessageCenterStore", e);
            }
        }
        // 检测变化
        if(newTag != null
                && (forceUpdate || !TextUtils.equals(newTag.getLastCountMsgId(),mMessageTag.getLastCountMsgId()) || newTag.getTime() > mMessageTag.getTime())){
            // 补齐信息
            if(newTag.getTime() < mMessageTag.getTime()){
                // An accepted tag with an older time keeps the current time, so the stored time
                // never goes backwards; for example, current 500 and new 300 is saved as 500.
                newTag.setTime(mMessageTag.getTime());
            }
            doSave(newTag);
            return true;
        }
        return false;
    }

    private void doSave(MessageTag newTag) {
        // The lock is taken on the store itself, so every caller shares the same lock.
        synchronized (this){
            mMessageTag = newTag;
            PreferenceUtil.putString("message_center_tag_data", newTag.toString());
        }
    }

    /**
     * Each hide method and appendPush changes the tag and saves the whole tag through doSave,
     * both under the store lock.
     */
    public void hideFragmentTip() {
        synchronized (this) {
            mMessageTag.setShowFragmentTip(false);
            doSave(mMessageTag);
        }
    }

    public void hideItemTip() {
        synchronized (this) {
            mMessageTag.setShowItemTip(false);
            doSave(mMessageTag);
        }
    }

    public boolean appendPush(JSONObject data) {
        boolean hasUpdate;
        synchronized (this) {
            hasUpdate = mMessageTag.appendPush(data);
            doSave(mMessageTag);
        }
        return hasUpdate;
    }

    public void hideAnswerAndReplyTip() {
        synchronized (this) {
            mMessageTag.getType().hideAnswerAndReplyTip();
            doSave(mMessageTag);
        }
    }

    public void hideLikeTip() {
        synchronized (this) {
            mMessageTag.getType().hideLikeTip();
            doSave(mMessageTag);
        }
    }

    public void hideMsgTip() {
        synchronized (this) {
            mMessageTag.getType().hideMsgTip();
            doSave(mMessageTag);
        }
    }
}
