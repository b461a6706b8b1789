/*
 * Request to open one note, adding its id to the base Bundle fields.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

public class OpenNoteRequest extends BaseMessage {
    
    private String mNoteId;
    
    public OpenNoteRequest(String noteId) {
        mNoteId = noteId;
    }
    
    @Override
    public void toBundle(Bundle result) {
        super.toBundle(result);
        result.putString(YNoteAPIConstants.BUNDLE_KEY_NOTE_ID, mNoteId);
    }
    
    @Override
    public int getMsgType() {
        // Overrides the base type, so setMsgType has no effect on what toBundle writes.
        return YNoteAPIConstants.OPEN_NOTE_REQUEST_TYPE;
    }

}
