package com.youdao.note.sdk.openapi;

import android.os.Bundle;

import java.io.File;

/**
 * A file attached to a note (type 4): the path of the file and the name it gets in the note (the
 * file's own name unless set).
 */
public class YNoteAttachment extends YNoteContentObject {
    public static final String YNOTE_CONTENT_ATTACHMENT_PATH = "com.youdao.note.openapi.content.attachment.path";
    public static final String YNOTE_CONTENT_ATTACHMENT_NAME = "com.youdao.note.openapi.content.attachment.name";

    private String mPath;
    private String mName;

    public YNoteAttachment() {
    }

    public YNoteAttachment(String path) {
        mPath = path;
        mName = new File(path).getName();
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int getType() {
        return YNoteAPIConstants.TYPE_ATTACHMENT;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString(YNOTE_CONTENT_ATTACHMENT_PATH + getId(), mPath);
        bundle.putString(YNOTE_CONTENT_ATTACHMENT_NAME + getId(), mName);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        mPath = bundle.getString(YNOTE_CONTENT_ATTACHMENT_PATH + getId());
        mName = bundle.getString(YNOTE_CONTENT_ATTACHMENT_NAME + getId());
    }
}
