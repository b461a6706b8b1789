package com.youdao.dict.cache.utils;

/**
 * Walks rows one at a time: moveToNext, then getData for the row; close when done.
 */
public abstract class DataCursor<T> {

    /** A cursor with no rows. */
    @SuppressWarnings("rawtypes")
    public static final DataCursor EMPTY_CURSOR = new DataCursor() {
        @Override
        public boolean moveToNext() {
            return false;
        }

        @Override
        public Object getData() {
            return null;
        }

        @Override
        public void close() {
        }
    };

    public abstract boolean moveToNext();

    public abstract T getData();

    public abstract void close();
}
