package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * One object of a note (text, html, image, attachment, web page). Its id is its position in the
 * note, and each object appends the id to its Bundle keys.
 */
public abstract class YNoteContentObject {
    private int mId;

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public abstract int getType();

    public abstract void toBundle(Bundle bundle);

    public abstract void fromBundle(Bundle bundle);
}
