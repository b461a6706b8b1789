/*
 * Holds one page of subscriptions read from "subscrs", with its end index and more-pages flag.
 * Callers can use getEndIndex and getHasMore to decide whether to ask for the next page.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionConcerned {
    @SerializedName("endIndex")
    private int mEndIndex;
    @SerializedName("hasMore")
    private boolean mHasMore;
    @SerializedName("subscrs")
    private List<SubscrsObj> mSubscrs;

    public void setSubscrs(List<SubscrsObj> subscrs) {
        this.mSubscrs = subscrs;
    }

    public List<SubscrsObj> getSubscrs() {
        return mSubscrs;
    }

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
        // Autoboxes the primitive field, so the result is never null.
        return mHasMore;
    }

    /**
     * @param hasMore The hasMore
     */
    public void setHasMore(Boolean hasMore) {
        // Unboxes the argument into a primitive field, so passing null throws
        // NullPointerException.
        this.mHasMore = hasMore;
    }
}
