/*
 * Turns an element's shape string into a layout shape constant. InfolineCardFactory switches on
 * the result to choose a card type. Column-follow elements are found by their class rather than by
 * their string. Anything unrecognised becomes UNKNOWN, which sends the factory to its style-based
 * fallback.
 */
package com.youdao.mdict.infoline;

import android.text.TextUtils;

import com.youdao.mdict.models.InfolineColumnElement;
import com.youdao.mdict.models.InfolineElement;

public enum InfolineShape {
    SMALL("SMALL"),
    BIG("BIG"),
    IMAGES("IMAGES"),
    PIC("PIC"),
    WENDA("WENDA"),
    COLUMN_FOLLOW("COLUMN_FOLLOW"),
    /**
     * The wire strings differ from the constant names here: "COLUMN" selects COLUMN_GALLERY and
     * "CLASS_COLUMN" selects COURSE_GALLERY.
     */
    COLUMN_GALLERY("COLUMN"),
    COURSE_GALLERY("CLASS_COLUMN"),
    BIG_COLUMN("BIG_COLUMN"),
    UNKNOWN("UNKNOWN"),
    ;

    private String mValue;

    private InfolineShape(String shape) {
        this.mValue = shape;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }

    public static InfolineShape getShape(InfolineElement data) {
        InfolineShape shape = InfolineShape.UNKNOWN;

        // An InfolineColumnElement is COLUMN_FOLLOW whatever its shape field holds. A null element
        // fails the instanceof test, then fails the null check below, and ends as UNKNOWN, as do
        // empty and unmatched strings.
        if (data instanceof InfolineColumnElement) {
            shape = InfolineShape.COLUMN_FOLLOW;
        } else if (data != null && !TextUtils.isEmpty(data.shape)) {
            if (data.shape.equals(SMALL.getValue())) {
                return SMALL;
            }
            if (data.shape.equals(BIG.getValue())) {
                return BIG;
            }
            if (data.shape.equals(IMAGES.getValue())) {
                return IMAGES;
            }
            if (data.shape.equals(PIC.getValue())) {
                return PIC;
            }
            if (data.shape.equals(WENDA.getValue())) {
                return WENDA;
            }
            if (data.shape.equals(COLUMN_FOLLOW.getValue())) {
                return COLUMN_FOLLOW;
            }
            if (data.shape.equals(COLUMN_GALLERY.getValue())) {
                return COLUMN_GALLERY;
            }
            if (data.shape.equals(COURSE_GALLERY.getValue())) {
                return COURSE_GALLERY;
            }
            if (data.shape.equals(BIG_COLUMN.getValue())) {
                return BIG_COLUMN;
            }
        }
        return shape;
    }
}
