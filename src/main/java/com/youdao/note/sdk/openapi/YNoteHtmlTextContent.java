package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * Html text of a note (type 2).
 */
public class YNoteHtmlTextContent extends YNoteContentObject {
    public static final String YNOTE_CONTENT_HTMLTEXT = "com.youdao.note.openapi.content.htmltext";

    private String mHtml;

    public YNoteHtmlTextContent() {
    }

    public YNoteHtmlTextContent(String html) {
        mHtml = html;
    }

    @Override
    public int getType() {
        return YNoteAPIConstants.TYPE_HTML_TEXT;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString(YNOTE_CONTENT_HTMLTEXT + getId(), mHtml);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        mHtml = bundle.getString(YNOTE_CONTENT_HTMLTEXT + getId());
    }
}
