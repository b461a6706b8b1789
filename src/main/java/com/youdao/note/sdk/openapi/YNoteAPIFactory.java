package com.youdao.note.sdk.openapi;

import android.content.Context;

/**
 * Gives the API of the note app for the caller's user code.
 */
public class YNoteAPIFactory {

    public static IYNoteAPI getYNoteAPI(Context context, String userCode) {
        return new YNoteAPIV1(context, userCode);
    }
}
