package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * The request that hands a note's content to the note app.
 */
public class SendNoteRequest extends BaseMessage {
    private static final String YNOTE_OPENAPI_SEND_NOTE_CONTENT_VERSION = "com.youdao.note.openapi.send.note.content.version";

    private YNoteContent mContent;

    public SendNoteRequest() {
        super();
        setMsgType(YNoteAPIConstants.SENT_NOTE_REQUEST_TYPE);
        setTransaction(String.valueOf(System.currentTimeMillis()));
    }

    public void setYNoteContent(YNoteContent content) {
        mContent = content;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        if (mContent != null) {
            bundle.putInt(YNOTE_OPENAPI_SEND_NOTE_CONTENT_VERSION, mContent.getContentVersion());
            mContent.toBundle(bundle);
        }
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        mContent = new YNoteContent();
        mContent.fromBundle(bundle);
    }
}
