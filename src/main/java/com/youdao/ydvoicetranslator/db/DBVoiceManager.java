/*
 * Saves, pages through and deletes voice translation history rows in the shared database opened by
 * DBBaseManager. Each public operation calls open() first, so any method may be called first.
 * Reads pass through getVoiceModels and getModel, which turn cursor rows into VoiceModel objects
 * in ascending id order. Deletions also remove the matching audio file, or the whole voice
 * directory when clearing.
 */
package com.youdao.ydvoicetranslator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youdao.ydvoicetranslator.TranslatorManager;
import com.youdao.ydvoicetranslator.model.LanguageAbbrModel;
import com.youdao.ydvoicetranslator.model.VoiceModel;
import com.youdao.ydvoicetranslator.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音翻译历史记录保存，查询的时候从最新的数据查起
 */
public class DBVoiceManager extends DBBaseManager {
    private static final String TAG = DBVoiceManager.class.getSimpleName();
    private Context mContext;

    /**
     * Reassigned from open() at the start of every operation; this class never closes it itself.
     */
    private SQLiteDatabase mDatabase;

    public DBVoiceManager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void close() {
        // Closes the static helper shared by every manager, not just this instance.
        super.close();
    }

    /**
     * 存入一条语音翻译数据
     *
     * @return 返回加入行的ID， 如果为-1则表示加入失败
     */
    public long insertVoice(VoiceModel model) {
        long rowId = -1;
        if (model == null) {
            return rowId;
        }

        mDatabase = open();

        ContentValues values = new ContentValues();
        // The language is stored as its toString() text and is rebuilt on read by abbrModelCompat.
        values.put(DBContract.VoiceEntry.TYPE, model.getAbbrModel().toString());
        values.put(DBContract.VoiceEntry.SOURCE, model.getSourceStr());
        values.put(DBContract.VoiceEntry.TRANSLATION, model.getTranslationStr());
        values.put(DBContract.VoiceEntry.TRANSLATION_VOICE_PATH, model.getTranslationVoicePath());
        values.put(DBContract.VoiceEntry.TIMESTAMP, Long.valueOf(model.getTimestamp()));

        rowId = mDatabase.insert(DBContract.VoiceEntry.TABLE_NAME, null, values);

        return rowId;
    }

    /**
     * 获取语音翻译结果
     *
     * @param maxID 查询最大ID， 限制查询范围
     * @param limit 上限条数
     * @return 历史翻译结果列表
     */
    public List<VoiceModel> selectVoiceModels(int maxID, int limit) {
        mDatabase = open();
        // Selects rows with id below maxID, newest first, at most limit rows; for example maxID 50
        // and limit 10 reads ids 49 down to 40 when all exist, and getVoiceModels then returns
        // them as 40 to 49.
        String sql = "select * from " + DBContract.VoiceEntry.TABLE_NAME
                + " where " + DBContract.VoiceEntry._ID + " < %d"
                + " order by " + DBContract.VoiceEntry._ID
                + " desc limit %d";
        // Both values are ints formatted with %d, so no quoting is involved.
        sql = String.format(sql, maxID, limit);
        Cursor cursor = mDatabase.rawQuery(sql, null);

        return getVoiceModels(cursor);
    }

    /**
     * 删除某一条数据
     */
    public void deleteVoiceModel(VoiceModel deleteModel) {
        mDatabase = open();
        mDatabase.delete(DBContract.VoiceEntry.TABLE_NAME, DBContract.VoiceEntry._ID + " = ?",
                new String[]{String.valueOf(deleteModel.getId())});
        // Removes the saved translation audio after the row is deleted, using the path held by the
        // model.
        FileUtils.delFile(new File(deleteModel.getTranslationVoicePath()));
    }

    public void clearVoiceModels() {
        mDatabase = open();
        mDatabase.delete(DBContract.VoiceEntry.TABLE_NAME, null, null);
        // Deletes the whole voice directory, since every row is gone.
        FileUtils.delFile(TranslatorManager.getVoiceDir());
    }

    /**
     * 通过读取cursor中的翻译结果，构造VoiceModels， 用于界面展示
     */
    private List<VoiceModel> getVoiceModels(Cursor cursor) {
        List<VoiceModel> models = new ArrayList<>();
        try {
            // If reading throws, the rows read so far are returned; the finally block closes the
            // cursor in every case.
            while (cursor.moveToNext()) {
                //查询结果按ID倒序，逐条插入到列表头部
                models.add(0, getModel(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return models;
    }

    /**
     * 从cursor中获取一条VoiceModel
     */
    public VoiceModel getModel(Cursor cursor) {
        VoiceModel model = new VoiceModel();
        model.setId(cursor.getInt(cursor.getColumnIndex(DBContract.VoiceEntry._ID)));
        model.setAbbrModel(abbrModelCompat(cursor.getString(cursor.getColumnIndex(DBContract.VoiceEntry.TYPE))));
        model.setSourceStr(cursor.getString(cursor.getColumnIndex(DBContract.VoiceEntry.SOURCE)));
        model.setTranslationStr(cursor.getString(cursor.getColumnIndex(DBContract.VoiceEntry.TRANSLATION)));
        model.setTranslationVoicePath(cursor.getString(cursor.getColumnIndex(DBContract.VoiceEntry.TRANSLATION_VOICE_PATH)));
        // The timestamp column text is parsed as a long, so a non-numeric value throws and stops
        // getVoiceModels at that row.
        model.setTimestamp(Long.valueOf(cursor.getString(cursor.getColumnIndex(DBContract.VoiceEntry.TIMESTAMP))));

        return model;
    }

    /**
     * 数据兼容
     */
    private LanguageAbbrModel abbrModelCompat(String code) {
        LanguageAbbrModel model;
        // Rows stored as "CHINESE" or "ENGLISH" become full language models with item types 0 and
        // 1; any other value is handed to the single-argument constructor unchanged.
        switch (code) {
            case "CHINESE":
                model = new LanguageAbbrModel("中文", "zh-CHS", "cmn-CHN");
                model.setItemType(0);
                break;
            case "ENGLISH":
                model = new LanguageAbbrModel("英文", "en", "eng-USA");
                model.setItemType(1);
                break;
            default:
                model = new LanguageAbbrModel(code);
                break;
        }
        return model;
    }
}
