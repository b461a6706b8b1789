/*
 * Gson data object for one question, with its author User, a list of Answer objects, subscription
 * and like counters, paging fields and an int review status. The four constants give the meaning
 * of the status values. It is Serializable together with the nested User and Answer, but a
 * serialized answers list also needs a serializable List implementation; the ArrayList that Gson
 * creates by default is one. Some getters box primitive fields and some setters unbox their
 * arguments, as noted below.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

    /**
     * user : {"avatar":"string","fo":"bool","gender":"M","intro":"string","nickname":"string","userid":"string"}
     * channel : int
     * content : string
     * createtime : long
     * endIndex : long
     * hasMore : bool
     * id : string
     * isDeleted : int
     * likeNum : int
     * liked : bool
     * recommendPos : long
     * tag : string
     * title : string
     * topicid : string
     * updatetime : long
     * userid : string
     * weight : float
     */

    // Review status values for status
    public static final int REVIEWED = 0;
    public static final int REVIEW_DEL = 1;
    public static final int REVIEWING = 2;
    public static final int REVIEW_NOT_PASS = 3;

    private int status;

    public int getStatus(){
        return this.status;
    }

    public void setStatus(int status){
        this.status = status;
    }




    public boolean getIsSubscr() {
        return this.mIsSubscr;
    }

    public void setIsSubscr(boolean isSubscr) {
        this.mIsSubscr = isSubscr;
    }
    /**
     * Only a getter exists, so this count is set only by deserialization.
     */
    public int getSubscrNum() {
        return mSubscrNum;
    }

    @SerializedName("isSubscr")
    private boolean mIsSubscr;
    @SerializedName("subscrNum")
    private int mSubscrNum;

    /**
     * "answer" (an int) and "answers" (a list) are separate keys; the count is not derived from
     * the list's size and may differ from it.
     */
    @SerializedName("answer")
    private int mAnswer;
    /**
     * Null when the key is absent; the getter hands back this same list object, so callers that
     * modify it change this question's state.
     */
    @SerializedName("answers")
    private List<Answer> mAnswers;
    @SerializedName("channel")
    private int mChannel;
    @SerializedName("content")
    private String mContent;
    @SerializedName("createtime")
    private long mCreatetime;
    /**
     * Held as a primitive long here, while SearchData stores its endIndex as an int.
     */
    @SerializedName("endIndex")
    private long mEndIndex;
    @SerializedName("hasMore")
    private boolean mHasMore;
    @SerializedName("id")
    private String mId;
    @SerializedName("isDeleted")
    private int mIsDeleted;
    @SerializedName("likeNum")
    private int mLikeNum;
    @SerializedName("liked")
    private boolean mLiked;
    @SerializedName("recommendPos")
    private long mRecommendPos;
    @SerializedName("tag")
    private String mTag;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("topicid")
    private String mTopicid;
    @SerializedName("updatetime")
    private long mUpdatetime;
    @SerializedName("user")
    private User mUser;
    @SerializedName("userid")
    private String mUserid;
    @SerializedName("weight")
    private float mWeight;


    public int getAnswer() {
        return this.mAnswer;
    }

    public void setAnswer(int answer) {
        this.mAnswer = answer;
    }

    public List<Answer> getAnswers() {
        return this.mAnswers;
    }

    public void setAnswers(List<Answer> answers) {
        this.mAnswers = answers;
    }

    public int getChannel() {
        return this.mChannel;
    }

    public void setChannel(int channel) {
        this.mChannel = channel;
    }

    public String getContent() {
        return this.mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * Boxes the long; setCreatetime(null) throws NullPointerException when the argument is
     * unboxed.
     */
    public Long getCreatetime() {
        return this.mCreatetime;
    }

    public void setCreatetime(Long createtime) {
        this.mCreatetime = createtime;
    }

    /**
     * Same boxing pattern: reads never return null, and setEndIndex(null) throws
     * NullPointerException.
     */
    public Long getEndIndex() {
        return this.mEndIndex;
    }

    public void setEndIndex(Long endIndex) {
        this.mEndIndex = endIndex;
    }

    /**
     * The wrapper type never carries null here, because it is boxed from a primitive boolean; a
     * missing key gives false.
     */
    public Boolean getHasMore() {
        return this.mHasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.mHasMore = hasMore;
    }

    public String getId() {
        return this.mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getIsDeleted() {
        return this.mIsDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.mIsDeleted = isDeleted;
    }

    public int getLikeNum() {
        return this.mLikeNum;
    }

    public void setLikeNum(int likeNum) {
        this.mLikeNum = likeNum;
    }

    public Boolean getLiked() {
        return this.mLiked;
    }

    public void setLiked(Boolean liked) {
        this.mLiked = liked;
    }

    /**
     * Unlike the createtime pair, both accessors here use primitive long, so there is no boxing or
     * null risk.
     */
    public long getRecommendPos() {
        return this.mRecommendPos;
    }

    public void setRecommendPos(long recommendPos) {
        this.mRecommendPos = recommendPos;
    }

    public String getTag() {
        return this.mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTopicid() {
        return this.mTopicid;
    }

    public void setTopicid(String topicid) {
        this.mTopicid = topicid;
    }

    /**
     * Primitive here, while Answer's getUpdatetime returns a boxed Long.
     */
    public long getUpdatetime() {
        return this.mUpdatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.mUpdatetime = updatetime;
    }

    public User getUser() {
        return this.mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }


    public String getUserid() {
        return this.mUserid;
    }

    public void setUserid(String userid) {
        this.mUserid = userid;
    }

    public float getWeight() {
        return this.mWeight;
    }

    public void setWeight(float weight) {
        this.mWeight = weight;
    }


}
