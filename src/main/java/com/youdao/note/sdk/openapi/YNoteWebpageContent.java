/*
 * Holds a web page's address and body text as one note content object and copies them to and from
 * an Android Bundle. Each Bundle key is a fixed prefix plus getId(), so several content objects
 * can share one Bundle without clashing. toBundle writes only the fields that are set, while
 * fromBundle reads both keys and leaves a field null when its key is absent.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * 有道云笔记的网页类型数据对象。
 */
public class YNoteWebpageContent extends YNoteContentObject {
    public static final String YNOTE_CONTENT_WEBPAGE      = "com.youdao.note.openapi.content.webpage";
    public static final String YNOTE_CONTENT_WEBPAGE_URL  = YNOTE_CONTENT_WEBPAGE + ".url";
    public static final String YNOTE_CONTENT_WEBPAGE_TEXT = YNOTE_CONTENT_WEBPAGE + ".text";

    private String mUrl = null;
    private String mWebPage = null;

    /*
     * (non-Javadoc)
     *
     * @see com.youdao.note.sdk.openapi.YNoteContentObject#getType()
     */
    @Override
    public int getType() {
        // Type code for web page content; the plain-text object in this SDK returns 1 instead.
        return 5;
    }

    /**
     * 设置网页地址的Url。
     *
     * @param url 网页地址
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 获取网页地址的Url。
     *
     * @return 网页地址
     */
    public String getUrl() {
        return mUrl;
    }


    /**
     * 设置网页正文内容。
     *
     * @param webpage 正文内容
     */
    public void setWebpageHtml(String webpage) {
        mWebPage = webpage;
    }

    /**
     * 获取网页正文内容。
     *
     * @return 正文内容
     */
    public String getWebpageHtml() {
        return mWebPage;
    }

    /*
     * (non-Javadoc)
     *
     * @seecom.youdao.note.sdk.openapi.YNoteContentObject#fromBundle(android.
     * os.Bundle)
     */
    @Override
    public void fromBundle(Bundle bundle) {
        mUrl = bundle.getString(YNOTE_CONTENT_WEBPAGE_URL + getId());
        mWebPage = bundle.getString(YNOTE_CONTENT_WEBPAGE_TEXT + getId());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.youdao.note.sdk.openapi.YNoteContentObject#toBundle(android.os.Bundle
     * )
     */
    @Override
    public void toBundle(Bundle bundle) {
        // Null fields are left out rather than stored, so on the reading side fromBundle gets null
        // for them because Bundle.getString yields null for a missing key.
        if (mUrl != null) {
            bundle.putString(YNOTE_CONTENT_WEBPAGE_URL + getId(), mUrl);
        }

        if (mWebPage != null) {
            bundle.putString(YNOTE_CONTENT_WEBPAGE_TEXT + getId(), mWebPage);
        }
    }
}
