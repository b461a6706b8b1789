/*
 * Carries one dictionary lookup: a query token naming the kind of lookup, the word, one dict id
 * and/or a DictInfo array, and either a numeric language id or a lang string, plus a timestamp.
 * Each constructor assigns its fields and then calls initQueryWordStats, which builds a timing
 * stats bean for local, offline and web tokens only. A load status starts at LOADING and is moved
 * to LOADED or LOADED_WITH_ERROR by its setters; nothing in the class moves it back.
 */
package com.youdao.dict.model;

import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.env.Env;

import java.util.HashMap;

/**
 * 一次词典请求
 */
public class DictRequest
{
    /**
     * Query kinds read by initQueryWordStats; only tokens 1, 2, 5 and 6 produce a stats bean, and
     * the values must stay distinct because they are switch case labels.
     */
    public static final int CUSTOM_MESSAGE_TOKEN = 10;
    public static final int LOCAL_SUGGEST_QUERY_TOKEN = 3;
    public static final int LOCAL_MULTLE_SUGGEST_QUERY_TOKEN = 12;
    public static final int LOCAL_MULTLE_DICT_QUERY_TOKEN = 11;
    public static final int LOCAL_DICT_QUERY_TOKEN = 1;
    public static final int LOCAL_DICT_QUERY_WITH_TYPO = 2;
    public static final int OFFLINE_DICT_QUERY_TOKEN = 5;
    public static final int WEB_DICT_QUERY_TOKEN = 6;
    public static final int NOTES_QUERY_TOKEN = 4;
    public static final int NO_QUERY_TOKEN = 0;

    /**
     * Values held in mLoadStatus, tested by isLoaded and isLoadedWithError.
     */
    public static final int LOADING = 1;
    public static final int LOADED = 2;
    public static final int LOADED_WITH_ERROR = 3;

    public int queryToken;
    public String word;
    public String dictId;
    public DictInfo[] dictIds;
    private InnerTimeStatsQueryWordBean statsQueryWordBean;
    public HashMap<String, DictInfo> cacheDictsMap;
    public boolean isComeFromNet = false ;

    // Set default timeOut to 10 seconds
    public static final int REQUEST_TIMEOUT = 10000;
    public int timeOut = REQUEST_TIMEOUT;
    /**
     * Stays -1 when a constructor taking a lang string is used; constructors taking a langId leave
     * lang null instead.
     */
    public int languageId = -1;

    public String lang;

    public int mLoadStatus = DictRequest.LOADING;

    /**
     * Every constructor overwrites this default with its timeStamp argument.
     */
    public long timeStamp = -1;

    public Object data;


    public DictRequest(int qToken, String _word, int langId,
            long timeStamp) {
        queryToken = qToken;
        word = _word;
        this.timeStamp = timeStamp;
        languageId = langId;
        // Must stay the last step, after word and timeStamp are assigned, because the stats bean
        // is built from those fields; lang is still null on this path.
        initQueryWordStats();
    }

    public DictRequest(int qToken, String _word, String oneDictId,
            int langId, long timeStamp) {
        queryToken = qToken;
        word = _word;
        dictId = oneDictId;
        this.timeStamp = timeStamp;
        languageId = langId;
        initQueryWordStats();
    }

    public DictRequest(int qToken, String _word, DictInfo[] dictList, String lang, long timeStamp) {
        queryToken = qToken;
        word = _word;
        dictIds = dictList;
        this.lang = lang;
        this.timeStamp = timeStamp;
        initQueryWordStats();
    }

    public DictRequest(int qToken, String _word, String oneDictId, DictInfo[] dictList,
            String lang, long timeStamp) {
        queryToken = qToken;
        word = _word;
        dictId = oneDictId;
        dictIds = dictList;
        this.lang = lang;
        this.timeStamp = timeStamp;
        initQueryWordStats();
    }

    public DictRequest(int qToken, String _word, DictInfo[] dictList,
                       int langId, long timeStamp){
        queryToken = qToken;
        word = _word;
        dictIds = dictList;
        this.timeStamp = timeStamp;
        languageId = langId;
        initQueryWordStats();
    }

    public DictRequest(int qToken, String _word, String oneDictId, String lang,
            long timeStamp) {
        queryToken = qToken;
        word = _word;
        dictId = oneDictId;
        this.lang = lang;
        this.timeStamp = timeStamp;
        initQueryWordStats();
    }

    // Local queries record -1 as network type; web queries record the current one
    private void initQueryWordStats() {
        // Any token not listed, such as NOTES_QUERY_TOKEN (4) or NO_QUERY_TOKEN (0), falls to
        // default and leaves statsQueryWordBean null.
        switch (queryToken) {
        case DictRequest.LOCAL_DICT_QUERY_TOKEN:
        case DictRequest.LOCAL_DICT_QUERY_WITH_TYPO:
        case DictRequest.OFFLINE_DICT_QUERY_TOKEN:
            this.statsQueryWordBean = new InnerTimeStatsQueryWordBean(word,
                    lang, timeStamp, -1,
                    System.currentTimeMillis());
            break;
        case DictRequest.WEB_DICT_QUERY_TOKEN:
            // Needs Env.context() to be available when the request is built, since the network
            // type is read at construction time.
            this.statsQueryWordBean = new InnerTimeStatsQueryWordBean(word,
                    lang, timeStamp,
                    NetworkUtils.getNetworkTypeWIFI2G3G(Env.context()),
                    System.currentTimeMillis());
            break;
        default:
            break;
        }
    }

    /**
     * Returns null for tokens that initQueryWordStats does not handle, so callers must check
     * before use.
     */
    public InnerTimeStatsQueryWordBean getQueryWordStats() {
        return statsQueryWordBean;
    }

    /**
     * Stores the caller's map reference as is.
     */
    public void setCacheDictIds(HashMap<String, DictInfo> cacheDictsMap) {
        this.cacheDictsMap = cacheDictsMap;
    }

    public boolean isLoaded() {
        return mLoadStatus == LOADED;
    }

    public boolean isLoadedWithError() {
        return mLoadStatus == LOADED_WITH_ERROR;
    }

    public void setLoaded() {
        mLoadStatus = LOADED;
    }

    public void setLoadedWithError() {
        mLoadStatus = LOADED_WITH_ERROR;
    }
}
