/*
 * Declares word lookups that return a JSONObject, overloaded by how dictionaries are named, a
 * String of ids or a DictInfo array, with optional lang and timeOut.
 */
package com.youdao.dict.queryserver;

import com.youdao.dict.model.DictInfo;

import org.json.JSONObject;

/**
 *
 * @描述：供web query使用
 */
public interface WebQueryServer{
    /**
     * 查询一个单词
     */
    public JSONObject queryWord( String word, String dictIds);
    
    public JSONObject queryWord(String word, String dictIds, String lang);
    
    public JSONObject queryWord(String word, String dictIds, int timeOut);
    
    /**
     * The four-argument forms take both lang and timeOut; shorter overloads omit one or both.
     */
    public JSONObject queryWord(String word, String dictIds, String lang, int timeOut);
    
    public JSONObject queryWord( String word, DictInfo[] dictIds);
    
    public JSONObject queryWord(String word, DictInfo[] dictIds, String lang);
    
    public JSONObject queryWord(String word, DictInfo[] dictIds, int timeOut);
    
    public JSONObject queryWord(String word, DictInfo[] dictIds, String lang, int timeOut);
}
