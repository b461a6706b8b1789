/*
 * Gson envelope for a search response: an error code and a message, plus a SearchData payload
 * under the "data" key.
 */
package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

public class SearchResult {

    @SerializedName("msg")
    private String mMsg;
    @SerializedName("data")
    private SearchData mSearchData;
    @SerializedName("error")
    private int mError;

    public int getError() {
        return mError;
    }

    public void setError(int mError) {
        this.mError = mError;
    }


    /**
     * Null when the response has no "data" object, which is possible when error is nonzero; check
     * it before reading cards.
     */
    public SearchData getSearchData() {
        return mSearchData;
    }

    public void setSearchData(SearchData mSearchData) {
        this.mSearchData = mSearchData;
    }


    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String mMsg) {
        this.mMsg = mMsg;
    }


}
