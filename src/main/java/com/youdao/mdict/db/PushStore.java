/*
 * Persists push messages in a push_msg table of the shared database opened through DBHelper, keyed
 * by message id. DBHelper's create and upgrade callbacks call the static onCreate and onUpgrade
 * here to build the table. The singleton's instance methods batch-insert messages, read them all
 * back oldest first, and delete one by id. The insert and read methods catch and print every
 * exception, so callers get an unchanged table or a short list instead of an error, while delete
 * lets database errors reach the caller.
 */
package com.youdao.mdict.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.youdao.mdict.db.base.DBHelper;
import com.youdao.mdict.db.base.SqlUtil;
import com.youdao.mdict.push.models.PushMsg;

import java.util.ArrayList;
import java.util.List;

public class PushStore {
    private static final String TABLE_PUSH_MSG = "push_msg";

    private DBHelper mDBHelper;

    private static volatile PushStore mInstance;

    private PushStore(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * Double-checked locking on a volatile field, so a thread that sees a non-null instance also
     * sees it fully built. Only the first caller's context is used; contexts passed later are
     * ignored.
     */
    public static PushStore getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PushStore.class) {
                if (mInstance == null) {
                    mInstance = new PushStore(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Column names shared by the create statement, the insert bindings and the query projection;
     * the read code relies on the projection order matching cursor indices 0 to 4.
     */
    static interface PUSH_MSG_COLUMNS {
        String MSG_ID = "msgId";
        String MESSAGE = "message";
        String TIMESTAMP = "timestamp";
        String TYPE = "type";
        String STATUS = "status";
    }

    /**
     * Creates the table when upgrading from any version below 2; upgrades starting at version 2 or
     * later leave the table as it is.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            onCreate(db);
        }
    }

    public static void onCreate(SQLiteDatabase db) {
        createPushMsgTable(db);
    }

    private static void createPushMsgTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TABLE_PUSH_MSG).append(" (");
        sql.append(PUSH_MSG_COLUMNS.MSG_ID).append(" TEXT NOT NULL, ");
        sql.append(PUSH_MSG_COLUMNS.MESSAGE).append(" TEXT NOT NULL, ");
        // The declared type LONG gives this column NUMERIC affinity under SQLite's type rules,
        // which still stores integer timestamps as integers.
        sql.append(PUSH_MSG_COLUMNS.TIMESTAMP).append(" LONG NOT NULL, ");
        sql.append(PUSH_MSG_COLUMNS.TYPE).append(" INTEGER NOT NULL, ");
        sql.append(PUSH_MSG_COLUMNS.STATUS).append(" INTEGER NOT NULL, ");
        // msgId is the primary key, so ids are unique in the table; how a repeated id is handled
        // depends on the statement SqlUtil generates.
        sql.append("PRIMARY KEY (").append(PUSH_MSG_COLUMNS.MSG_ID).append("))");
        db.execSQL(sql.toString());
    }

    /**
     * Inserts every message in one transaction with a single compiled statement rebound for each
     * row; a null list does nothing. If any row fails, the exception is printed,
     * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
     */
    public void replacePushMsg(List<PushMsg> pushMsgList) {
        if (pushMsgList == null) {
            return;
        }

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();

            String insert = SqlUtil.generateInsertSql(TABLE_PUSH_MSG, 5,
                    PUSH_MSG_COLUMNS.MSG_ID,
                    PUSH_MSG_COLUMNS.MESSAGE,
                    PUSH_MSG_COLUMNS.TIMESTAMP,
                    PUSH_MSG_COLUMNS.TYPE,
                    PUSH_MSG_COLUMNS.STATUS
            );
            statement = db.compileStatement(insert);
            for (PushMsg pushMsg : pushMsgList) {
                // bindString rejects null, so a message with a null id or message string aborts
                // the whole batch.
                statement.bindString(1, pushMsg.getMsgId());
                statement.bindString(2, pushMsg.getMessageString());
                statement.bindLong(3, pushMsg.getTimestamp());
                statement.bindLong(4, pushMsg.getType());
                statement.bindLong(5, pushMsg.getStatus());
                statement.executeInsert();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The statement is closed before the transaction ends. db is still null when
            // getWritableDatabase throws, which skips endTransaction.
            if (statement != null) {
                statement.close();
            }
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns all rows sorted by timestamp ascending, oldest first. An empty table gives an empty
     * list, and an error partway through returns the messages read before it.
     */
    public List<PushMsg> getPushMsgs() {
        List<PushMsg> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query(TABLE_PUSH_MSG, new String[] {
                    PUSH_MSG_COLUMNS.MSG_ID, //0
                    PUSH_MSG_COLUMNS.MESSAGE, //1
                    PUSH_MSG_COLUMNS.TIMESTAMP, //2
                    PUSH_MSG_COLUMNS.TYPE, //3
                    PUSH_MSG_COLUMNS.STATUS //4
            }, null, null, null, null, PUSH_MSG_COLUMNS.TIMESTAMP + " asc");
            while (cursor.moveToNext()) {
                PushMsg pushMsg = new PushMsg(/*msgId*/cursor.getString(0),
                        /*messageString*/cursor.getString(1),
                        /*timestamp*/cursor.getLong(2),
                        /*type*/cursor.getInt(3),
                        /*status*/cursor.getInt(4)
                );
                result.add(pushMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has that id.
     */
    public int deletePushMsg(String msgId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete(TABLE_PUSH_MSG,
                PUSH_MSG_COLUMNS.MSG_ID + "=?",
                new String[] {msgId}
        );
    }

}
