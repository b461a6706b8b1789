/*
 * String-keyed cache of CacheEntry values that can remove one key, all entries of a DueTimer, or
 * everything.
 */
package com.youdao.luna.cache;

import java.io.IOException;

public interface ICache {

    CacheEntry getCache(String key) throws IOException;

    void putCache(String key, CacheEntry cache) throws IOException;

    void clear(DueTimer timer) throws IOException;

    void clearAll() throws IOException;

    void delete(String key) throws IOException;

}
