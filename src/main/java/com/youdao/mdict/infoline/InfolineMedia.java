/*
 * Maps the media string on an infoline element to a fixed set of constants, with UNKNOWN as the
 * fallback. Each constant's string equals its own name, and toString returns that string.
 */
package com.youdao.mdict.infoline;

import android.text.TextUtils;

public enum InfolineMedia {
    ARTICLE("ARTICLE"),
    VIDEO("VIDEO"),
    AUDIO("AUDIO"),

    IMAGES("IMAGES"),
    PIC("PIC"),
    WENDA("WENDA"),
    COLUMN("COLUMN"),
    CLASS_COLUMN("CLASS_COLUMN"),

    UNKNOWN("UNKNOWN");

    private String mValue;

    private InfolineMedia(String media) {
        mValue = media;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }

    /**
     * Matches are exact and case-sensitive. A null, empty or unlisted string gives UNKNOWN; for
     * example, "video" in lower case maps to UNKNOWN, not VIDEO.
     */
    public static InfolineMedia getMedia(String media) {
        InfolineMedia result = UNKNOWN;
        if (!TextUtils.isEmpty(media)) {
            if (media.equals(ARTICLE.getValue())) {
                return ARTICLE;
            }
            if (media.equals(VIDEO.getValue())) {
                return VIDEO;
            }
            if (media.equals(AUDIO.getValue())) {
                return AUDIO;
            }
            if (media.equals(CLASS_COLUMN.getValue())) {
                return CLASS_COLUMN;
            }
            if (media.equals(IMAGES.getValue())) {
                return IMAGES;
            }
            if (media.equals(PIC.getValue())) {
                return PIC;
            }
            if (media.equals(COLUMN.getValue())) {
                return COLUMN;
            }
            if (media.equals(WENDA.getValue())) {
                return WENDA;
            }
        }
        return result;
    }
}
