package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * Note content as it travels to the note app: written into and read back from a Bundle, under
 * the keys of its content version.
 */
public abstract class IYNoteContent {

    public abstract int getContentVersion();

    public abstract void toBundle(Bundle bundle);

    public abstract void fromBundle(Bundle bundle);
}
