/*
 * Caches byte arrays in a SQLite table and keeps entry info in a companion table whose name adds
 * an "_ci" suffix. Writes and deletes are not run on the calling thread. Instead, each is appended
 * to an in-memory queue, and a handler on the Daemon looper applies them one at a time, oldest
 * first. Reads first look in that queue for the newest pending operation on the URL, so callers
 * see their own writes before those writes reach the database. If table setup fails, db is set to
 * null and the data hooks do nothing.
 */
package com.youdao.dict.cache;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;

import com.youdao.dict.common.utils.Daemon;

import java.util.LinkedList;
import java.util.ListIterator;

public class ByteArrayCacheManager extends BaseCacheManager<byte[]> {

    private static final String TAG = ByteArrayCacheManager.class
            .getSimpleName();

    private SQLiteDatabase db;
    private SQLiteStatement deleteStat;
    private DatabaseUtils.InsertHelper insertHelper;
    /**
     * These are column positions within the insert helper, looked up once in the constructor.
     */
    private int iUrl, iVal;

    public ByteArrayCacheManager(SQLiteDatabase db, long lifetime,
            int cacheCapacity) {
        // hitSensitive is false, so reads never refresh an entry's creation time.
        super(new CacheInfoManagerImpl(db, DB_TABLE + "_ci"), lifetime,
                cacheCapacity, false);
        this.db = db;
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(DB_TABLE)
                .append(" (");
        sb.append(FD_URL).append(" TEXT PRIMARY KEY, ");
        sb.append(FD_VAL).append(" TEXT);");
        if (this.db != null) {
            try {
                this.db.execSQL(sb.toString());
                this.deleteStat = this.db.compileStatement("DELETE FROM "
                        + DB_TABLE + " WHERE " + FD_URL + "=?");
                this.insertHelper = new DatabaseUtils.InsertHelper(this.db, DB_TABLE);
                this.iUrl = this.insertHelper.getColumnIndex(FD_URL);
                this.iVal = this.insertHelper.getColumnIndex(FD_VAL);
            } catch (Exception e) {
                // With db null, saveData returns 0 and both deleteData and retrieveData do
                // nothing.
                this.db = null;
            }
        }
    }

    @Override
    protected byte[] retrieveData(String url) {
        synchronized (this.operations) {
            // pending operations, newest first
            ListIterator<Operation> itr = this.operations
                    .listIterator(this.operations.size());
            Operation o = null;
            while (itr.hasPrevious()) {
                o = itr.previous();
                // A pending delete has null data, so it hides any stored row and the read returns
                // null.
                if (url.equals(o.url)) {
                    return o.data;
                }
            }
        }
        if (this.db == null)
                return null;
        byte[] result = null;
        Cursor cursor = null;
        try {
            cursor = this.db
                    .query(DB_TABLE, _COLS, FD_URL + "=?",
                            new String[] { url }, null, null, null);
            if (cursor.moveToFirst()) {
                // Column 0 is the value column, the only one requested.
                result = cursor.getBlob(0);
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (cursor != null)
                    cursor.close();
        }
        return result;
    }

    @Override
    protected int saveData(String url, byte[] data) {
        // Put treats a return of 0 as a successful save of zero bytes.
        if (this.db == null)
                return 0;
        synchronized (this.operations) {
            Operation o = new Operation();
            o.url = url;
            o.data = data;
            this.operations.addLast(o);
        }
        if (this.handler == null) {
            this.handler = new OpHandler();
        }
        this.handler.sendEmptyMessage(0);
        // The size reported is the array length, returned before the write has reached the
        // database.
        return data.length;
    }

    @Override
    protected void deleteData(String url) {
        if (this.db == null)
                return;
        synchronized (this.operations) {
            Operation o = new Operation();
            o.url = url;
            o.data = null;
            this.operations.addLast(o);
        }
        if (this.handler == null) {
            this.handler = new OpHandler();
        }
        // One message is sent per queued operation, and each message applies at most one
        // operation.
        this.handler.sendEmptyMessage(0);
    }

    private OpHandler handler;

    private class OpHandler extends Handler {
        public OpHandler() {
            super(Daemon.looper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (ByteArrayCacheManager.this.db == null)
                    return;
            Operation op = null;
            synchronized (ByteArrayCacheManager.this.operations) {
                if (ByteArrayCacheManager.this.operations.size() > 0)
                        op = ByteArrayCacheManager.this.operations.getFirst();
            }
            if (op == null || op.url == null)
                    return;
            try {
                if (op.data == null) {
                    synchronized (ByteArrayCacheManager.this.deleteStat) {
                        ByteArrayCacheManager.this.deleteStat.bindString(1,
                                op.url);
                        ByteArrayCacheManager.this.deleteStat.execute();
                    }
                } else {
                    synchronized (ByteArrayCacheManager.this.insertHelper) {
                        ByteArrayCacheManager.this.insertHelper
                                .prepareForInsert();
                        ByteArrayCacheManager.this.insertHelper.bind(
                                ByteArrayCacheManager.this.iUrl, op.url);
                        ByteArrayCacheManager.this.insertHelper.bind(
                                ByteArrayCacheManager.this.iVal, op.data);
                        ByteArrayCacheManager.this.insertHelper.execute();
                    }
                }
            } catch (SQLiteException e) {
                // the failed operation is dropped
            } catch (Error e) {
                // the failed operation is dropped
            } finally {
                // The head is dequeued even when its statement failed, so a failing operation
                // cannot hold up the ones behind it.
                synchronized (ByteArrayCacheManager.this.operations) {
                    ByteArrayCacheManager.this.operations.remove(op);
                }
            }
        }
    }

    private class Operation {
        public String url;
        public byte[] data;
    }

    private final LinkedList<Operation> operations = new LinkedList<Operation>();

    private static final String DB_TABLE = "bytearr";

    private static final String FD_URL = "K";

    private static final String FD_VAL = "V";

    private static final String[] _COLS = { FD_VAL };

}
