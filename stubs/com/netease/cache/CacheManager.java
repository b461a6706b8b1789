// Stand-in for com.netease.cache.CacheManager (a library no registry serves; com.youdao.dict.cache.CacheManager
// is a different, one-parameter interface). A key-value cache whose values the VM may drop under memory pressure.
package com.netease.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class CacheManager<K, V> {

    private final Map<K, SoftReference<V>> mMap = new HashMap<K, SoftReference<V>>();

    public synchronized V get(K key) {
        SoftReference<V> ref = mMap.get(key);
        return ref == null ? null : ref.get();
    }

    public synchronized void put(K key, V value) {
        mMap.put(key, new SoftReference<V>(value));
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
