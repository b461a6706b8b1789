package com.youdao.note.sdk.openapi;

import android.content.Intent;

/**
 * Receives what the note app sends back: its responses and its requests.
 */
public interface IYNoteEventHandler {
    void handleRequest(Intent intent);

    void handleResponse(Intent intent);
}
