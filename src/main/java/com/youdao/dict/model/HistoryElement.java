/*
 * Base for history entries: a checked flag plus subclass equals, hashCode and clone.
 */
package com.youdao.dict.model;

/**
 * 查词历史信息
 */
public abstract class HistoryElement implements JsonElement {
    public boolean isChecked;

    public abstract boolean equals(Object obj);

    public abstract int hashCode();

    public abstract HistoryElement clone();
}
