/*
 * Request to create a note in a named notebook, adding the notebook name to the base Bundle
 * fields.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * 用于在云笔记中创建笔记的request
 * 
 */
public class CreateNoteRequest extends BaseMessage {
    private static final String YNOTE_OPENAPI_CREATE_NOTE_REAQUEST_NOTEBOOK = "com.youdao.note.openapi.create.note.notebook";

    // 笔记本名称
    private String mNoteBook = "";

    public CreateNoteRequest() {
        super();
        // The type is fixed to CREATE_NOTE_REQUEST_TYPE, and the transaction id is the creation
        // time in milliseconds, as text.
        setMsgType(YNoteAPIConstants.CREATE_NOTE_REQUEST_TYPE);
        setTransaction(String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString(YNOTE_OPENAPI_CREATE_NOTE_REAQUEST_NOTEBOOK, mNoteBook);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        // A Bundle without the notebook key leaves mNoteBook null instead of its empty default.
        mNoteBook = bundle.getString(YNOTE_OPENAPI_CREATE_NOTE_REAQUEST_NOTEBOOK);
    }

    /**
     * 设置笔记本名称
     * @param noteBook 笔记本名称
     */
    public void setNoteBook(String noteBook) {
        mNoteBook = noteBook;
    }
    
    /**
     * 获取笔记本名称
     * @return 笔记本名称
     */
    public String getNoteBook() {
        return mNoteBook;
    }
}
