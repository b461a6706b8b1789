package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of replies to an answer. Hot replies and regular replies come as separate lists, each
 * with its own count.
 */
public class AnswerReply {

    @SerializedName("endIndex")
    private int mEndIndex;
    @SerializedName("hasMore")
    private boolean mHasMore;
    /**
     * This is null, not empty, when "hotReply" is absent, so check it before iterating.
     */
    @SerializedName("hotReply")
    private List<Reply> mHotReply;
    @SerializedName("hotReplyNum")
    private int mHotReplyNum;
    @SerializedName("replyNum")
    private int mReplyNum;
    @SerializedName("replys")
    private List<Reply> mReplys;


    /**
     * @return The endIndex
     */
    public int getEndIndex() {
        return mEndIndex;
    }

    /**
     * @param endIndex The endIndex
     */
    public void setEndIndex(int endIndex) {
        this.mEndIndex = endIndex;
    }

    /**
     * @return The hasMore
     */
    public Boolean getHasMore() {
        // The primitive is boxed, so the result is never null.
        return mHasMore;
    }

    /**
     * @param hasMore The hasMore
     */
    public void setHasMore(Boolean hasMore) {
        // The value is unboxed, so passing null throws NullPointerException.
        this.mHasMore = hasMore;
    }


    /**
     * @return The hotReply
     */
    public List<Reply> getHotReply() {
        return mHotReply;
    }

    /**
     * @param hotReply The hotReply
     */
    public void setHotReply(List<Reply> hotReply) {
        this.mHotReply = hotReply;
    }

    /**
     * @return The hotReplyNum
     */
    public int getHotReplyNum() {
        return mHotReplyNum;
    }

    /**
     * @param hotReplyNum The hotReplyNum
     */
    public void setHotReplyNum(int hotReplyNum) {
        this.mHotReplyNum = hotReplyNum;
    }

    /**
     * @return The replyNum
     */
    public int getReplyNum() {
        return mReplyNum;
    }

    /**
     * @param replyNum The replyNum
     */
    public void setReplyNum(int replyNum) {
        this.mReplyNum = replyNum;
    }



    /**
     * @return The replys
     */
    public List<Reply> getReplys() {
        return mReplys;
    }

    /**
     * @param replys The replys
     */
    public void setReplys(List<Reply> replys) {
        this.mReplys = replys;
    }

}
