package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A reply row that also serves as a section header. Header items carry only a type and a count.
 * Normal items carry the parsed reply data.
 */
public class Reply {

    /**
     * These are distinct values, compared only by equality in the is...() checks below.
     */
    public static final int REPLY_TYPE_HOT = 10001;
    public static final int REPLY_TYPE_NORMAL = 10002;
    public static final int REPLY_TYPE_RECENT = 10003;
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
    @SerializedName("isDeleted")
    private int mIsDeleted;
    @SerializedName("like")
    private int mLike;
    @SerializedName("liked")
    private boolean mLiked;
    @SerializedName("postId")
    private String mPostId;
    /**
     * The reply being answered. It may hold its own mReplied, so any walk down the chain must stop
     * at null.
     */
    @SerializedName("replied")
    private Reply mReplied;
    @SerializedName("replyTo")
    private String mReplyTo;
    @SerializedName("rootAns")
    private int mRootAns;
    @SerializedName("updatetime")
    private long mUpdatetime;
    @SerializedName("user")
    User mUser;
    @SerializedName("userid")
    private String mUserid;

    /**
     * Defaults to normal. Reply has a no-arg constructor, so every reply Gson parses runs this
     * initializer and counts as a normal item.
     */
    private int mReplyType = REPLY_TYPE_NORMAL;

    private int mReplyCount;
    private boolean mImgOpened;

    /**
     * Builds the header for the hot section. Only the type and count are set, so getId, getContent
     * and getUser return null.
     */
    public static Reply makeHotTitleItem(int count) {
        Reply reply = new Reply();
        reply.mReplyType = REPLY_TYPE_HOT;
        reply.mReplyCount = count;
        return reply;
    }

    /**
     * Builds the header for the recent section, the same way as the hot header.
     */
    public static Reply makeRecentTitleItem(int count) {
        Reply reply = new Reply();
        reply.mReplyType = REPLY_TYPE_RECENT;
        reply.mReplyCount = count;
        return reply;
    }

    public boolean isHotReplyTitle() {
        return REPLY_TYPE_HOT == mReplyType;
    }

    /**
     * Returns false for both header kinds. The data getters hold parsed values only when this is
     * true.
     */
    public boolean isNormalItem() {
        return REPLY_TYPE_NORMAL == mReplyType;
    }

    public boolean isRecentReplyTitle() {
        return REPLY_TYPE_RECENT == mReplyType;
    }

    public boolean isImgOpened() {
        return mImgOpened;
    }

    public void setImgOpened(boolean imgOpened) {
        this.mImgOpened = imgOpened;
    }

    public void setReplyCount(int count) {
        mReplyCount = count;
    }

    public int getReplyCount() {
        return mReplyCount;
    }

    /**
     * @return The answer
     */
    public int getAnswer() {
        return mAnswer;
    }

    /**
     * @param answer The answer
     */
    public void setAnswer(int answer) {
        this.mAnswer = answer;
    }

    /**
     * @return The content
     */
    public String getContent() {
        return mContent;
    }

    /**
     * @param content The content
     */
    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * @return The createtime
     */
    public long getCreatetime() {
        return mCreatetime;
    }

    /**
     * @param createtime The createtime
     */
    public void setCreatetime(long createtime) {
        this.mCreatetime = createtime;
    }

    /**
     * @return The floor
     */
    public long getFloor() {
        // Widens the int field to long.
        return mFloor;
    }

    /**
     * @param floor The floor
     */
    public void setFloor(int floor) {
        this.mFloor = floor;
    }

    /**
     * @return The id
     */
    public String getId() {
        return mId;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * @return The isDeleted
     */
    public int getIsDeleted() {
        return mIsDeleted;
    }

    /**
     * @param isDeleted The isDeleted
     */
    public void setIsDeleted(int isDeleted) {
        this.mIsDeleted = isDeleted;
    }

    /**
     * @return The like
     */
    public int getLike() {
        return mLike;
    }

    /**
     * @param like The like
     */
    public void setLike(int like) {
        this.mLike = like;
    }

    /**
     * @return The liked
     */
    public boolean getLiked() {
        return mLiked;
    }

    /**
     * @param liked The liked
     */
    public void setLiked(Boolean liked) {
        // The value is unboxed, so passing null throws NullPointerException.
        this.mLiked = liked;
    }

    /**
     * @return The postId
     */
    public String getPostId() {
        return mPostId;
    }

    /**
     * @param postId The postId
     */
    public void setPostId(String postId) {
        this.mPostId = postId;
    }

    /**
     * @return The replied
     */
    public Reply getReplied() {
        return mReplied;
    }

    /**
     * @param replied The replied
     */
    public void setReplied(Reply replied) {
        this.mReplied = replied;
    }

    /**
     * @return The replyTo
     */
    public String getReplyTo() {
        return mReplyTo;
    }

    /**
     * @param replyTo The replyTo
     */
    public void setReplyTo(String replyTo) {
        this.mReplyTo = replyTo;
    }

    /**
     * @return The rootAns
     */
    public int getRootAns() {
        return mRootAns;
    }

    /**
     * @param rootAns The rootAns
     */
    public void setRootAns(int rootAns) {
        this.mRootAns = rootAns;
    }

    /**
     * @return The updatetime
     */
    public long getUpdatetime() {
        return mUpdatetime;
    }

    /**
     * @param updatetime The updatetime
     */
    public void setUpdatetime(long updatetime) {
        this.mUpdatetime = updatetime;
    }

    /**
     * @return The user
     */
    public User getUser() {
        return mUser;
    }

    /**
     * @param user The user
     */
    public void setUser(User user) {
        this.mUser = user;
    }

    /**
     * @return The userid
     */
    public String getUserid() {
        return mUserid;
    }

    /**
     * @param userid The userid
     */
    public void setUserid(String userid) {
        this.mUserid = userid;
    }
}
