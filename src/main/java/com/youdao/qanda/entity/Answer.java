/*
 * Gson data object for one answer: each annotated field takes the JSON value under the key in its
 * @SerializedName, and the getters and setters only read and write those fields. It is
 * Serializable, and its nested User is Serializable too, so a whole Answer can go through Java
 * serialization. mPlainTextContent and mQuestionTitle have no annotation, so Gson would match them
 * only under their own field names; otherwise they hold whatever a caller sets.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Answer implements Serializable {

    /**
     * Stored as the raw JSON string with no check against a fixed set of values; it is null when
     * the key is absent.
     */
    @SerializedName("type")
    private String mType;
    public String getType() {
        return this.mType;
    }

    public void setType(String type) {
        this.mType = type;
    }


    /**
     * An int count from the "answer" key, separate from any list; it defaults to 0 when the key is
     * missing.
     */
    @SerializedName("answer")
    private int mAnswer;
    @SerializedName("content")
    private String mContent;
    @SerializedName("createtime")
    private long mCreatetime;
    @SerializedName("floor")
    private int mFloor;
    @SerializedName("id")
    private String mId;
    /**
     * Kept as an int, not a boolean, so callers compare it with numbers; a missing key reads as 0.
     */
    @SerializedName("isDeleted")
    private int mIsDeleted;
    @SerializedName("isSubscr")
    private boolean mIsSubscr;
    @SerializedName("like")
    private int mLike;
    /**
     * "like" and "likeNum" are two separate keys; likeNum has a getter but no setter, so it
     * changes only through deserialization.
     */
    @SerializedName("likeNum")
    private int mLikeNum;
    @SerializedName("liked")
    private boolean mLiked;
    @SerializedName("postId")
    private String mPostId;

    @SerializedName("replyId")
    private String mReplyId;
    @SerializedName("replyTo")
    private String mReplyTo;
    @SerializedName("updatetime")
    private long mUpdatetime;
    @SerializedName("user")
    private User mUser;
    @SerializedName("userid")
    private String mUserid;

    /**
     * Read-only from outside: only a getter exists, so the value comes solely from the JSON
     * "question" key.
     */
    @SerializedName("question")
    private String mQuestion;
    //非gson属性
    private String mPlainTextContent;

    public String getPlainTextContent() {
        return mPlainTextContent;
    }

    public void setPlainTextContent(String mPlainTextContent) {
        this.mPlainTextContent = mPlainTextContent;
    }

    public String getQuestion(){
        return this.mQuestion;
    }


    public String getReplyId() {
        return this.mReplyId;
    }

    /**
     * Returns the same field as getUserid; the two getters can never disagree.
     */
    public String getUseridString(){
        return this.mUserid;
    }

    public boolean getIsSubscr() {
        return this.mIsSubscr;
    }

    public void setIsSubscr(boolean mIsSubscr) {
        this.mIsSubscr = mIsSubscr;
    }

    public int getLikeNum() {
        return this.mLikeNum;
    }

    /**
     * Not annotated and filled only by setQuestionTitle unless the JSON carries a "mQuestionTitle"
     * key.
     */
    private String mQuestionTitle;
    public void setQuestionTitle(String questionTitle){
        this.mQuestionTitle = questionTitle;
    }
    public String getQuestionTitle(){
        return this.mQuestionTitle;
    }


    public int getAnswer() {
        return this.mAnswer;
    }

    public void setAnswer(int answer) {
        this.mAnswer = answer;
    }

    public String getContent() {
        return this.mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public long getCreatetime() {
        return this.mCreatetime;
    }

    /**
     * Takes a boxed Long but stores a primitive long, so passing null throws NullPointerException
     * on unboxing.
     */
    public void setCreatetime(Long createtime) {
        this.mCreatetime = createtime;
    }

    public int getFloor() {
        return this.mFloor;
    }

    public void setFloor(int floor) {
        this.mFloor = floor;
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

    public int getLike() {
        return this.mLike;
    }

    public void setLike(int like) {
        this.mLike = like;
    }

    /**
     * Autoboxes the primitive field, so it never returns null; a missing "liked" key yields false.
     */
    public Boolean getLiked() {
        return this.mLiked;
    }

    /**
     * Unboxes into a primitive boolean, so a null argument throws NullPointerException.
     */
    public void setLiked(Boolean liked) {
        this.mLiked = liked;
    }

    public String getPostId() {
        return this.mPostId;
    }

    public void setPostId(String postId) {
        this.mPostId = postId;
    }



    public String getReplyTo() {
        return this.mReplyTo;
    }

    public void setReplyTo(String replyTo) {
        this.mReplyTo = replyTo;
    }



    /**
     * Boxes the primitive, so the result is never null; an absent key gives 0L.
     */
    public Long getUpdatetime() {
        return this.mUpdatetime;
    }

    /**
     * A null argument throws NullPointerException when it is unboxed into the long field.
     */
    public void setUpdatetime(Long updatetime) {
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

}
