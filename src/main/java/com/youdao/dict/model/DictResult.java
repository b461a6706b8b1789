/*
 * Holds one dictionary's result for a query word: its dict id, fold status, JSON definition,
 * language id and timestamp. The dict id is required and is checked for null in the constructor
 * and in setDictName. setTimeStatsQueryWordBean links a request's timing bean and writes into it
 * the definition's size and this dict id. getDefinition never returns null, handing back an empty
 * object when no definition is set.
 */
package com.youdao.dict.model;

import org.json.JSONObject;

/**
 * 一个词典查询结果
 */
public class DictResult {
    
    private String queryWord;
    private String mDictId;
    private FoldStatus mFoldStatus;
    private JSONObject mDefinition;

    private int mLanguageId;
    private long mTimeStamp;
    public int pos;
    public String moreString;
    private InnerTimeStatsQueryWordBean mTimeStatsQueryWordBean = null;

    public void setPos(int _pos) {
        pos = _pos;
    }

    public DictResult(String mQueryWord, String _mDictId, JSONObject _descriptions,
            FoldStatus mFoldStatus, long timeStamp, int languageId) {
        queryWord = mQueryWord;
        // cannot be null
        mDictId = _mDictId;
        // Only the id is checked here; the definition and fold status may be null from this
        // constructor.
        if(mDictId == null)
            throw new NullPointerException("Dict Name can't be null");
        mDefinition = _descriptions;
        this.mFoldStatus = mFoldStatus;
        mTimeStamp = timeStamp;
        mLanguageId = languageId;
    }

    public void setTimeStatsQueryWordBean(InnerTimeStatsQueryWordBean bean) {
        mTimeStatsQueryWordBean = bean;
        if (bean != null) {
            // A missing definition records the bean's failure size instead of a byte count.
            if (mDefinition == null) {
                mTimeStatsQueryWordBean.dataSize = InnerTimeStatsQueryWordBean.QUERY_FAILE_DATA_SIZE;
            } else {
                // Size is the byte length of the JSON text in the platform default charset, for
                // example {"a":"b"} gives 9.
                mTimeStatsQueryWordBean.dataSize = mDefinition.toString()
                        .getBytes().length;
            }
            // Each call adds this dict id to the bean's dicts, so a bean passed to several results
            // collects all their ids.
            mTimeStatsQueryWordBean.dicts.add(mDictId);
        }
    }

    public InnerTimeStatsQueryWordBean getTimeStatsQueryWordBean() {
        return mTimeStatsQueryWordBean;
    }

    public String getQueryWord() {
        return queryWord;
    }
    
    public void setQueryWord(String _queryWord){
        queryWord = _queryWord;
    }
    
    public String getDictId() {
        return mDictId;
    }

    /**
     * Sets the id returned by getDictId; a null argument throws NullPointerException.
     */
    public void setDictName(String _dictName) {
        mDictId = _dictName;
        if(mDictId == null)
            throw new NullPointerException("Dict Name can't be null");
    }

    public JSONObject getDefinition() {
        // The empty JSONObject returned for a null definition is not stored, so edits made to it
        // are lost.
        return mDefinition == null ? new JSONObject() : mDefinition;
    }

    public void setDefinition(JSONObject _descriptions) {
        mDefinition = _descriptions;
    }

    public FoldStatus getFoldStatus() {
        return mFoldStatus;
    }

    /**
     * Null is rejected here, although the constructor accepts it.
     */
    public void setFoldStatus(FoldStatus _foldStatus) {
        mFoldStatus = _foldStatus;
        // cannot be null
        if(mFoldStatus == null)
            throw new NullPointerException("Fold Status can't be null");
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setLanguageId(int languageId) {
        mLanguageId = languageId;
    }

    public int getLanguageId() {
        return mLanguageId;
    }

    @Override
    public String toString() {
        String strQueryWord = "queryWord = " + queryWord + "\n";
        String strDictId = "mDictId = " + mDictId + "\n";
        String strFoldStatus = "mFoldStatus = " + mFoldStatus + "\n";
        String strDefinition = "mDefinition = " + mDefinition + "\n";
        String strMoreString = "moreString = " + moreString + "\n";

        return "----------start DictResult Info -----------\n" + 
                strQueryWord + strDictId + strFoldStatus + strDefinition + strMoreString;
    }

}
