package com.netease.pris.book.core.xml;

import java.util.ArrayList;

/**
 * The attributes of an XML element, looked up by name.
 */
public final class NEStringMap {
    private final ArrayList<String> mKeys = new ArrayList<String>();
    private final ArrayList<String> mValues = new ArrayList<String>();

    public void put(String key, String value) {
        mKeys.add(key);
        mValues.add(value);
    }

    public String getValue(String key) {
        int idx = mKeys.indexOf(key);
        return idx >= 0 ? mValues.get(idx) : null;
    }

    public void clear() {
        mKeys.clear();
        mValues.clear();
    }
}
