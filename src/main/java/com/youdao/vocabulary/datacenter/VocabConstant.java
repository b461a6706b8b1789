/*
 * Holds the SQLite table names and per-table column names shared by the vocabulary database helper
 * and sync code, plus integer values for the recommendation state.
 */
package com.youdao.vocabulary.datacenter;

public final class VocabConstant {
    /**
     * The private constructor throws, so the class can never be instantiated, even through
     * reflection.
     */
    private VocabConstant() {
        throw new AssertionError();
    }

    public static final String VOCAB_TABLE = "Vocabulary";
    public static final String VOCAB_USER_TABLE = "Vocabulary_user";
    public static final String VOCAB_DATA_TABLE = "Vocabulary_data";
    public static final String VOCAB_CREATE_TABLE = "Vocabulary_create";
    public static final String VOCAB_RECENT_TABLE = "Vocabulary_recent";
    public static final String VOCAB_FAVOR_TABLE = "Vocabulary_favor";
    public static final String VOCAB_FLAG_TABLE = "Vocabulary_flag";
    public static final String VOCAB_UPDATETIME_TABLE = "VOCAB_UPDATETIME";

    /**
     * Column names of the Vocabulary table; TIMESTAMP is used instead by the create, recent and
     * favor tables, ISRECOMMEND by the recent table, and NAME is the key those tables reference.
     */
    public final class VOCAB {
        public static final String NAME = "name";
        public static final String COLLECT = "collect";
        public static final String CREATOR = "creator";
        public static final String DESCRIPTION = "description";
        public static final String EDITTIME = "edittime";
        public static final String HASCOLLECT = "hasCollect";
        public static final String LANG = "lang";
        public static final String NUM = "num";
        public static final String TITLE = "title";
        public static final String TRANS_LANG = "trans_lang";
        public static final String VIEWER = "viewer";
        public static final String TIMESTAMP = "timestamp";
        public static final String VISIBILITY = "public";// 是否公开
        public static final String ISRECOMMEND = "is_recommend";// 是否推荐
        public static final String MARK = "mark";// 是否新加的数据集
    }

    /**
     * Vocabulary_data columns; DICT_NAME here is "dict_name", while VOCAB_FLAG.NAME and
     * VOCAB_UPDATETIME.NAME both map to "dictname".
     */
    public final class VOCAB_DATA {
        public static final String VALID = "valid";// 是否有效
        public static final String DEFINITION = "definition";
        public static final String EDITTIME = "edittime";
        public static final String WORD = "word";
        public static final String DICT_NAME = "dict_name";

    }

    public final class VOCAB_USER {
        public static final String USERID = "userid";
        public static final String AVATAR = "avatar";
        public static final String NICKNAME = "nickname";
    }

    /**
     * Columns of the Vocabulary_flag table; NAME maps to the column "dictname", not "name".
     */
    public final class VOCAB_FLAG{
        public static final String USERID = "userid";
        public static final String NAME = "dictname";
        public static final String FLAG = "flag";
        public static final String FLAGTIME = "flagtime";
        public static final String WORD = "word";
    }

    /**
     * Columns of the VOCAB_UPDATETIME table; UPDATETIME is upper-case in SQL, unlike every other
     * column name in this class.
     */
    public final class VOCAB_UPDATETIME{
        public static final String USERID = "userid";
        public static final String NAME = "dictname";
        public static final String UPDATETIME = "UPDATETIME";
    }

    public static int IS_RECOMMEND = 1;
    public static int NOT_RECOMMEND = 0;

    public static int NOT_APPLICABLE = 2; // 推荐状态未知

}
