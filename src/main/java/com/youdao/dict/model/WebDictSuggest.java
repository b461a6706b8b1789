/*
 * Mirrors a web suggestion response: result holds a status code and message, while data holds the
 * query, its type and language, and the matching entries, each with an explanation, title, url and
 * score.
 */
package com.youdao.dict.model;

import java.util.ArrayList;
import java.util.List;

public class WebDictSuggest {
    public WebDictResult result;
    public WebDictData data;

    public static class WebDictResult {
        public int code;
        public String msg;
    }

    public static class WebDictData {
        public String query;
        public String type;
        public String language;

        /**
         * Starts as an empty list, so a newly built WebDictData can be iterated without a null
         * check.
         */
        public List<WebDictEntry> entries = new ArrayList<WebDictEntry>();
    }

    public static class WebDictEntry {
        public String entry;
        public String explain;
        public String title;
        public String url;
        public float score;
    }
}
