/*
 * Holds one note's metadata, filled from a Cursor row by fromCursor and read through getters. The
 * id, title, encryption flag and times come from columns. For unencrypted notes, a JSON props
 * column also supplies the summary, whether a snippet exists and whether the note has attachments.
 */
package com.youdao.note.sdk.openapi;

import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONObject;

public class NoteMeta {

    private static final String PROP = "props";
    
    private static final String PROP_SUMMARY_NAME = "dg";
    
    private static final String PROP_SNIPPET = "thmurl";
    
    private static final String PROP_TP = "tp";
    
    private static final int NOTE_TYPE_ATTACH = 2;
    
    private static final String PROP_ID = "_id";
    
    private static final String PROP_TITLE = "title";
    
    private static final String PROP_ENCRYPTED = "is_encrypted";
    
    private static final String PROP_CREATE_TIME = "create_time";
    
    private static final String PROP_MODIFY_TIME = "modify_time";

    private long mCreateTime;
    
    private long mModifyTime;
    
    private String mTitle;
    
    private String mSummary = "";
    
    private String mNoteId;
    
    private boolean mHasSnippet = false;
    
    private boolean mIsEncrypted = false;
    
    private boolean mHasAttachment = false;

    public void fromCursor(Cursor cursor) {
        mNoteId = cursor.getString(cursor.getColumnIndex(PROP_ID));
        mTitle = cursor.getString(cursor.getColumnIndex(PROP_TITLE));
        // Any nonzero integer in the column counts as encrypted.
        mIsEncrypted = (cursor.getInt(cursor.getColumnIndex(PROP_ENCRYPTED)) != 0);
        mCreateTime = cursor.getLong(cursor.getColumnIndex(PROP_CREATE_TIME));
        mModifyTime = cursor.getLong(cursor.getColumnIndex(PROP_MODIFY_TIME));
        
        // 非加密的笔记，才解析Note的内部属性
        if (!mIsEncrypted) {
            String props = cursor.getString(cursor.getColumnIndex(PROP));
            if (!TextUtils.isEmpty(props)) {
                try {
                    JSONObject object = new JSONObject(props);
                    mSummary = object.optString(PROP_SUMMARY_NAME);
                    if (TextUtils.isEmpty(mSummary)) {
                        mSummary = "";
                    }
                    // Only presence matters: a non-empty thmurl sets the flag, and its content is
                    // not kept.
                    mHasSnippet = !TextUtils.isEmpty(object.optString(PROP_SNIPPET));
                    
                    int tp = 0;
                    if (object.opt(PROP_TP) != null) {
                        // tp must be a JSON string holding an integer, and bit 2 marks
                        // attachments: tp 3 gives 3 & 2 = 2, so true, while tp 1 gives false. A
                        // numeric or non-integer tp throws and is caught. mHasAttachment then
                        // keeps its value, while summary and snippet are already set.
                        tp = Integer.parseInt((String) object.opt(PROP_TP));
                    }
                    mHasAttachment = (tp & NOTE_TYPE_ATTACH) > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getNoteId() {
        return mNoteId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getModifyTime() {
        return mModifyTime;
    }
    
    public String getSummary() {
        return mSummary;
    }
    
    public boolean isEncrypted() {
        return mIsEncrypted;
    }
    
    public boolean hasSnippet() {
        return mHasSnippet;
    }
    
    public boolean hasAttachment() {
        return mHasAttachment;
    }
}
