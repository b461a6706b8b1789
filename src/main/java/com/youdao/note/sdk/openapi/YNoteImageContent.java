package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * An image of a note (type 3), handed over as the path of its file.
 */
public class YNoteImageContent extends YNoteContentObject {
    public static final String YNOTE_CONTENT_IMAGE_PATH = "com.youdao.note.openapi.content.image.path";

    private String mPath;

    public YNoteImageContent() {
    }

    public YNoteImageContent(String path) {
        mPath = path;
    }

    @Override
    public int getType() {
        return YNoteAPIConstants.TYPE_IMAGE;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString(YNOTE_CONTENT_IMAGE_PATH + getId(), mPath);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        mPath = bundle.getString(YNOTE_CONTENT_IMAGE_PATH + getId());
    }
}
