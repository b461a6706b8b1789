/*
 * Gson payload for one page of search results: answer cards, a keyword list, a count, and the
 * paging values hasMore and endIndex. Missing lists stay null, and missing numbers stay 0.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchData {

    @SerializedName("hasMore")
    private boolean mHasMore;
    @SerializedName("num")
    private int mNum;
    @SerializedName("keyword")
    private List<String> mKeyword;
    /**
     * An int here, so a JSON value outside int range fails to parse, whereas Question stores
     * endIndex as a long.
     */
    @SerializedName("endIndex")
    private int mEndIndex;

    /**
     * The getter keeps the "m" prefix in its name while the setter is setHasMore, so the accessor
     * names do not match.
     */
    public boolean getmHasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int mNum) {
        this.mNum = mNum;
    }

    public List<String> getKeyword() {
        return mKeyword;
    }

    public void setKeyword(List<String> mKeyword) {
        this.mKeyword = mKeyword;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    public void setEndIndex(int mEndIndex) {
        this.mEndIndex = mEndIndex;
    }

    /**
     * The cards are deserialized as Answer objects; the getter returns the stored list itself, or
     * null if "cards" was absent.
     */
    public List<Answer> getCards() {
        return mCards;
    }

    public void setCards(List<Answer> mCards) {
        this.mCards = mCards;
    }

    @SerializedName("cards")
    private List<Answer> mCards;
}
