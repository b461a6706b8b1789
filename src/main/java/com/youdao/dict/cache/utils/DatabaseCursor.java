package com.youdao.dict.cache.utils;

import android.database.Cursor;

/**
 * A DataCursor over a database cursor; getData(Cursor) turns the current row into the data.
 */
public abstract class DatabaseCursor<T> extends DataCursor<T> {
    private final Cursor mCursor;

    public DatabaseCursor(Cursor cursor) {
        mCursor = cursor;
    }

    @Override
    public boolean moveToNext() {
        return mCursor.moveToNext();
    }

    @Override
    public T getData() {
        return getData(mCursor);
    }

    @Override
    public void close() {
        mCursor.close();
    }

    protected abstract T getData(Cursor c);
}
