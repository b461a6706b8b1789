/*
 * Holds the database name and version, the voice table's column names, and the SQL that
 * DBBaseManager's helper runs to create that table or drop it on upgrade.
 */
package com.youdao.ydvoicetranslator.db;

import android.provider.BaseColumns;

/**
 * 数据库表定义
 */
public final class DBContract {
    //数据库名称
    public static final String DB_NAME = "youdao_voice_translation.db";
    //数据库版本 1
    public static final int DB_VERSION = 1;

    public static class VoiceEntry implements BaseColumns {
        public static final String TABLE_NAME = "voice";
        public static final String TYPE = "type";
        public static final String SOURCE = "source";
        public static final String TRANSLATION = "translation";
        public static final String TRANSLATION_VOICE_PATH = "translationVoicePath";
        /**
         * Stored as TEXT even though callers write a long; DBVoiceManager parses it back with
         * Long.valueOf.
         */
        public static final String TIMESTAMP = "timestamp";
    }

    //创建语音翻译历史数据库表
    public static final String CREATE_TABLE_VOICE = "CREATE TABLE " + VoiceEntry.TABLE_NAME
            + "("
            + VoiceEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + VoiceEntry.TYPE + " TEXT,"
            + VoiceEntry.SOURCE + " TEXT,"
            + VoiceEntry.TRANSLATION + " TEXT,"
            + VoiceEntry.TRANSLATION_VOICE_PATH + " TEXT,"//翻译后的语音存储在本地的路径
            + VoiceEntry.TIMESTAMP + " TEXT"//保存时间戳
            + " )";

    /**
     * Used by onUpgrade before recreating the table, so raising DB_VERSION erases all saved
     * history.
     */
    public static final String UPDATE_TABLE_VOICE = "DROP TABLE IF EXISTS " + VoiceEntry.TABLE_NAME;
}
