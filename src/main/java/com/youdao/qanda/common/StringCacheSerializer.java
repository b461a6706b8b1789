/*
 * Lets the dual cache store String values directly: both conversions hand back their input
 * unchanged, so no encoding takes place.
 */
package com.youdao.qanda.common;

import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;

/**
 * 字符转换
 */
public class StringCacheSerializer implements CacheSerializer<String> {
    @Override
    public String fromString(String from) {
        return from;
    }

    @Override
    public String toString(String from) {
        return from;
    }
}
