/*
 * Shared wordbook constants: tag display names, ORDER BY fragments for sorting, intent extra keys,
 * broadcast actions, sync result codes and per-word sync states.
 */
package com.youdao.dict.common.wordbook;

public class WordbookConsts
{
    public static final String ALL_TAG_NAME = "全部单词";
    public static final String UN_TAG_NAME = "未分类单词";
    
    /**
     * Fragments for a SQL ORDER BY: alphabetical by spelling, or newest first by creation time.
     */
    public static final String SORT_BY_SPELL = "spell ASC";
    public static final String SORT_BY_DATE = "created DESC";
    public static final String NAME_PARAM = "name";
    public static final String TAG_PARAM = "tag";
    public static final String PROGRESS_PARAM = "progress";
    public static final String ORDER_PARAM = "order";
    public static final String RESULT_PARAM = "result";
    /**
     * The sync thread sends both progress updates and final results on this action, with the code
     * carried under RESULT_PARAM.
     */
    public static final String SYNC_FINISH_ACTION = "com.youdao.dict.WORDBOOK_SYNC_FINISHED";
    public static final String QUICK_QUERY_VIEW_CLOSE_ACTION = "com.youdao.dict.wordbook.QUICK_QUERY_VIEW_CLOSE";
    
    /**
     * SYNCING means the sync is still running and progress should be read from the application;
     * negative values are failures.
     */
    public static final class SyncResult
    {
        public static final int SYNCING = 1;
        public static final int SYNC_FAIL = -1;
        public static final int LOGIN_EXPIRE = -2;
        public static final int SUCCESS = 0;
    }
    
    public static final class WordSyncStatus
    {
        public static final int NONE = 0;
        public static final int DELETED = 1;
        public static final int ADD = 2;
        public static final int MOD = 3;
    }
    
    public static final int CHECK_ALL = 1;
    public static final int UNCHECK_ALL = 2;
    
    /**
     * NORMAL and ONLY_SHOW_WORD share the value 0.
     */
    public static final int NORMAL = 0;
    public static final int ONLY_SHOW_WORD = 0;
    public static final int ALWAYS_SHOW_DETAIL = 1;
}
