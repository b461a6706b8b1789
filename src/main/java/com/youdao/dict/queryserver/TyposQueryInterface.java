package com.youdao.dict.queryserver;

import org.json.JSONObject;

/**
 *
 * @描述：供typos query server使用
 */
public interface TyposQueryInterface{
    /**
     * 查询一个单词
     * @param word 要查询的单词
     */
    public JSONObject queryWord(String word);
}
