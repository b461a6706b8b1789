package com.youdao.dict.cache;

/**
 * This interface provides an general "Cache" interface.
 */
public interface CacheManager<E> {

    /**
     * No-op cache: get always returns null, put and remove always return false, and close does
     * nothing.
     */
    public final static CacheManager EMPTY = new CacheManager() {
        @Override
        public void close() {

        }

        @Override
        public Object get(String url) {
            return null;
        }

        @Override
        public boolean put(String url, Object val) {
            return false;
        }

        @Override
        public boolean remove(String url) {
            return false;
        }
    };

    E get(String url);

    boolean put(String url, E val);

    void close();

    /**
     * removes the entry for the given URL
     * @param url
     * @return
     */
    public boolean remove(String url);

}
