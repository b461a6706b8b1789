package com.youdao.mdict.models;

import java.util.Map;

/**
 * A banner of a course ("course") or a live class ("class"), valid between start and end (epoch
 * milliseconds); extras are the fields its logs carry.
 */
public class BannerCourseItem extends BannerNormalItem {
    public static final String TYPE_COURSE = "course";
    public static final String TYPE_CLASS = "class";

    private long start;
    private long end;
    private Map<String, String> extras;

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public Map<String, String> getExtrasMap() {
        return extras;
    }
}
