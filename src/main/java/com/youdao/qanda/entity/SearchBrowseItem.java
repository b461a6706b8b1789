package com.youdao.qanda.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One browsed question or answer (type "QUESTION" or "ANSWER") of the recently viewed list
 * (table search_browse of SearchDb). The item id is the key, so a page viewed again replaces its row.
 */
@Entity(tableName = "search_browse")
public class SearchBrowseItem {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "item_id")
    private String itemId = "";

    @ColumnInfo(name = "type")
    private String type;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "content")
    private String content;

    @ColumnInfo(name = "agree_count")
    private int agreeCount;

    @ColumnInfo(name = "reply_count")
    private int replyCount;

    @ColumnInfo(name = "focus_count")
    private int focusCount;

    @ColumnInfo(name = "update_time")
    private long updateTime;

    @NonNull
    public String getItemId() {
        return itemId;
    }

    public void setItemId(@NonNull String itemId) {
        this.itemId = itemId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public void setAgreeCount(int agreeCount) {
        this.agreeCount = agreeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getFocusCount() {
        return focusCount;
    }

    public void setFocusCount(int focusCount) {
        this.focusCount = focusCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
