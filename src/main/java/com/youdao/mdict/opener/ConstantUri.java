package com.youdao.mdict.opener;

public class ConstantUri {
    public static final String LOGIN_PREFIX = "yddict://login";
    public static final String WENDA_PERSIONAL_CENTER_PREFIX = "yddict://question/profile";
    public static final String QUESTION_PREFIX = "yddict://question"; // 问词详情
    public static final String ANSWER_PREFIX = "yddict://question/answer"; // 回答问题
    public static final String QUESTION_EDIT_PREFIX = "yddict://question/edit"; // 提问问题
    public static final String QUESTION_SEARCH_PREFIX = "yddict://question/search"; // 提问-搜索问词
    public static final String INFO_DETAIL_PREFIX = "yddict://infoline"; // info slash detail

    /**
     * Names of query parameters; LOGIN_MESSAGE_KEY is the one LoginChecker forwards to the login
     * screen as tip text.
     */
    public class ConstantKey {
        public static final String KEYWORD = "keyword";
        public static final String QUERY = "query";
        public static final String QUESTION = "question";
        public static final String LOGIN_MESSAGE_KEY = "message";
        public static final String UID = "uid";
        public static final String QID = "qid";

        public static final String SUMMARY = "summary";
    }
}
