/*
 * Keeps CacheInfo records in one SQLite table per cache name and mirrors the row count and total
 * size in atomic counters, so getCount and getSize never query the database. The counters are
 * loaded from the table in the constructor and then adjusted on each successful insert and delete.
 * Each record's size and creation time are packed into one 64-bit column for single-value lookups.
 * Separate size and time columns serve only for ordering. If setup fails, or after close, db is
 * null and queries and updates return null, false or an empty cursor.
 */
package com.youdao.dict.cache;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.youdao.dict.cache.utils.DataCursor;
import com.youdao.dict.cache.utils.DatabaseCursor;

import java.util.concurrent.atomic.AtomicInteger;

public class CacheInfoManagerImpl implements CacheInfoManager {

    private final AtomicInteger size = new AtomicInteger();
    private final AtomicInteger count = new AtomicInteger();

    private SQLiteDatabase db;
    private final String cacheName;
    private SQLiteStatement queryStat;
    private SQLiteStatement deleteStat;
    private DatabaseUtils.InsertHelper insertHelper;
    private int iUrl, iVal, iSize, iCreate;

    public CacheInfoManagerImpl(SQLiteDatabase db, String cacheName) {
        this.db = db;
        this.cacheName = cacheName;
        StringBuilder sb = new StringBuilder();
        // Columns: K holds the URL key, V the packed value, S the size and C the creation time in
        // seconds.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(cacheName).append(Field.TABLE_START);
        sb.append(Field.URL).append(Field.TEXT_PRIMARY_KEY);
        sb.append(Field.VAL).append(Field.INT8);
        sb.append(Field.SIZE).append(Field.INT);
        sb.append(Field.CREATE).append(" INT").append(Field.TABLE_END);

        try {
            db.execSQL(sb.toString());
            // The counters start from the rows already on disk, so the totals carry over into a
            // new process.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + cacheName, null);
            try {
                if (cursor.moveToFirst()) {
                    this.count.set(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
            cursor = db.rawQuery("SELECT SUM(" + Field.SIZE + ") as sum FROM " + cacheName, null);
            try {
                if (cursor.moveToFirst()) {
                    this.size.set(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }

            this.queryStat = db.compileStatement("SELECT " + Field.VAL + " FROM " + cacheName
                    + " WHERE " + Field.URL + "=?");
            this.deleteStat = db.compileStatement("DELETE FROM " + cacheName + " WHERE "
                    + Field.URL + "=?");
            this.insertHelper = new DatabaseUtils.InsertHelper(db, cacheName);
            this.iUrl = this.insertHelper.getColumnIndex(Field.URL);
            this.iVal = this.insertHelper.getColumnIndex(Field.VAL);
            this.iSize = this.insertHelper.getColumnIndex(Field.SIZE);
            this.iCreate = this.insertHelper.getColumnIndex(Field.CREATE);

        } catch (Exception e) {
            this.db = null;
        }
    }

    // high 32 bits: create time in seconds, low 32 bits: size
    private CacheInfo decode(String url, long value) {
        // Example: the value (5 << 32) | 10 decodes to create 5000 ms and size 10; the
        // milliseconds dropped by encode are not recovered.
        long create = (value >>> 32) * 1000;
        int size = (int) (value & 0x0ffffffffL);
        CacheInfo ci = new CacheInfo(url, size, create);
        return ci;
    }

    private long encode(CacheInfo ci) {
        // Create is stored in whole seconds, truncated to 32 bits. Example: create 5999 ms and
        // size 10 give (5 << 32) | 10.
        long value = (ci.create / 1000) & 0xffffffffL;
        value <<= 32;
        value |= ci.size;
        return value;
    }

    /**
     * Yields the same seconds value as the high half of encode, for the C column that
     * iteratorByCreate orders by.
     */
    private int trimCreate(long c) {
        return (int) ((c / 1000) & 0xffffffffL);
    }

    @Override
    public CacheInfo query(String url) {
        if (db == null) {
            return null;
        }
        CacheInfo ci = null;
        // The compiled statement is shared, so binding and running it must happen under its lock.
        synchronized (this.queryStat) {
            this.queryStat.bindString(1, url);
            try {
                // When no row matches, simpleQueryForLong throws SQLiteDoneException, a subclass
                // of SQLiteException, and the result here stays null.
                long value = this.queryStat.simpleQueryForLong();
                ci = decode(url, value);
            } catch (SQLiteException e) {
                // no entry for this url
            }
        }
        return ci;
    }

    @Override
    public boolean delete(CacheInfo cacheInfo) {
        if (db == null) {
            return false;
        }
        synchronized (this.deleteStat) {
            this.deleteStat.bindString(1, cacheInfo.url);
            try {
                int removed = this.deleteStat.executeUpdateDelete();
                // When a row is removed, totals drop by one and by the given info's size, so the
                // info passed should be the one stored.
                if (removed > 0) {
                    this.count.decrementAndGet();
                    this.size.addAndGet(-cacheInfo.size);
                }
            } catch (SQLException e) {
                // Returns true whenever the statement ran, even when no row matched; the counters
                // change only when a row was removed.
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean insert(CacheInfo cacheInfo) {
        if (db == null) {
            return false;
        }
        synchronized (this.insertHelper) {
            this.insertHelper.prepareForInsert();
            this.insertHelper.bind(this.iUrl, cacheInfo.url);
            this.insertHelper.bind(this.iVal, encode(cacheInfo));
            this.insertHelper.bind(this.iSize, cacheInfo.size);
            this.insertHelper.bind(this.iCreate, this.trimCreate(cacheInfo.create));
            // execute returns the new row id or -1, so an existing row under the same URL makes
            // this fail and leaves the counters unchanged.
            if (this.insertHelper.execute() < 0) {
                return false;
            }
            this.count.incrementAndGet();
            this.size.addAndGet(cacheInfo.size);
        }
        return true;
    }

    @Override
    public String getName() {
        return this.cacheName;
    }

    @Override
    public int getCount() {
        return this.count.get();
    }

    @Override
    public int getSize() {
        return this.size.get();
    }

    /**
     * Results are sorted ascending by the given column, so iteration begins with the oldest or
     * smallest entry; the caller owns the returned cursor and must close it, as cleanCache does.
     */
    DataCursor<CacheInfo> getIterator(String orderBy) {
        final DataCursor<CacheInfo> cursor;
        if (this.db == null) {
            cursor = DataCursor.EMPTY_CURSOR;
        } else {
            String query = "SELECT " + Field.URL + ", " + Field.VAL +
                    " FROM " + cacheName + " ORDER BY " + orderBy + " ASC";
            Cursor c = db.rawQuery(query, null);
            cursor = new DatabaseCursor<CacheInfo>(c) {
                @Override
                protected CacheInfo getData(Cursor c) {
                    return decode(c.getString(0), c.getLong(1));
                }
            };
        }
        return cursor;
    }

    @Override
    public DataCursor<CacheInfo> iteratorByCreate() {
        return getIterator(Field.CREATE);
    }

    @Override
    public DataCursor<CacheInfo> iteratorBySize() {
        return getIterator(Field.SIZE);
    }

    @Override
    public void close() {
        // db is cleared first, so later calls take the null path instead of using the closed
        // statements.
        if (this.db != null) {
            this.db = null;
            this.insertHelper.close();
            this.insertHelper = null;
            this.deleteStat.close();
            this.deleteStat = null;
            this.queryStat.close();
            this.queryStat = null;
        }
    }

    @Override
    public String toString() {
        return "CacheInfoManagerImpl, size=" + this.getSize() + ", count="
                + this.getCount();
    }

    /**
     * SQL fragments and column names used to build the table and the statements.
     */
    private static class Field {

        // field define
        private static final String TABLE_START = " (";
        private static final String TABLE_END = ");";
        private static final String TEXT_PRIMARY_KEY = " TEXT PRIMARY KEY, ";
        private static final String INT8 = " INT8, ";
        private static final String INT = " INT, ";

        private static final String URL = "K";
        private static final String VAL = "V";
        private static final String SIZE = "S";
        private static final String CREATE = "C";
    }

}
