/*
 * Stores, in a local SQLite database, which item ids of which item types the logged-in user has
 * bought. Each row is tagged with the user id read from User at the time of the call. The
 * single-item insert wraps its item in a list and reuses the batch insert, which writes all rows
 * in one transaction. deleteAll removes only the current user's rows, and queryItemId returns that
 * user's item ids for one type. insert and deleteAll close the database when they finish, so each
 * call opens it again.
 */
package com.youdao.mdict.infoline.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.User;
import com.youdao.mdict.infoline.model.SimplePurchaseItem;

import java.util.ArrayList;
import java.util.List;

public class PurchaseRecordDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "purchase_record";

    private static final String SIMPLE_RECORD_TABLE = "simple";

    private static final int VERSION = 1;

    /**
     * The application context is used, so the helper can be built without a Context. The file is
     * created, and onCreate runs, on the first getWritableDatabase or getReadableDatabase call.
     */
    public PurchaseRecordDatabaseHelper() {
        super(DictApplication.getInstance(), DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an INTEGER PRIMARY KEY, so SQLite fills it in and the insert can leave it out.
        // Nothing is unique, so recording the same item twice stores two rows, and queryItemId
        // then returns that id twice.
        String sql = "CREATE TABLE " + SIMPLE_RECORD_TABLE +" (" //购买记录简表
                + SimpleRecordColumns._ID + " INTEGER PRIMARY KEY,"
                + SimpleRecordColumns.ITEM_ID + " TEXT,"
                + SimpleRecordColumns.ITEM_TYPE + " TEXT,"
                + SimpleRecordColumns.USER_ID + " TEXT);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //SimpleRecord Table columns
    public static final class SimpleRecordColumns {

        /** Type: INTEGER PRIMARY KEY */
        public static final String _ID = "_id";

        /** item id字段 Type:TEXT */
        public static final String ITEM_ID = "item_id";

        /** item type字段 Type:TEXT */
        public static final String ITEM_TYPE = "item_type";

        /** userid字段 Type:TEXT */
        public static final String USER_ID = "user_id";
    }

    public void insert(List<SimplePurchaseItem> purchaseRecords) {
        // Returns before the database is opened, so an empty list costs nothing.
        if(purchaseRecords == null || purchaseRecords.isEmpty())
            return;
        SQLiteDatabase db = getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement("insert into " + SIMPLE_RECORD_TABLE
                + "(" + SimpleRecordColumns.ITEM_ID + "," + SimpleRecordColumns.ITEM_TYPE + "," + SimpleRecordColumns.USER_ID
                + ") values(?,?,?)");
        db.beginTransaction();
        // Read once per batch, so every row in the batch carries the same user id.
        String userId = User.getInstance().getUserid();
        try {
            for (SimplePurchaseItem purchaseRecord : purchaseRecords) {
                stmt.bindString(1, purchaseRecord.getItemId());
                stmt.bindString(2, purchaseRecord.getItemType());
                stmt.bindString(3, userId);
                stmt.executeInsert();
            }
            // Reached only after every row is inserted. If any row throws, the transaction stays
            // unmarked and endTransaction rolls back the whole batch; the exception is only
            // printed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public void deleteAll() {
        String userId = User.getInstance().getUserid();
        // With no logged-in user the method returns without opening the database, so no rows are
        // removed.
        if(TextUtils.isEmpty(userId))
            return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(SIMPLE_RECORD_TABLE, SimpleRecordColumns.USER_ID + "=?", new String[]{userId});
            db.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public void insert(SimplePurchaseItem simplePurchaseItem) {
        if(simplePurchaseItem == null)
            return;
        List<SimplePurchaseItem> records = new ArrayList<>();
        records.add(simplePurchaseItem);
        // Goes through the batch path so a single item gets the same transaction and user tagging.
        insert(records);
    }

    public ArrayList<String> queryItemId(String itemType) {
        String userId = User.getInstance().getUserid();
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> itemIds =new ArrayList<>();
        Cursor cursor = null;
        try {
            // Both the type and the user id are bound as arguments. The result lists ids in the
            // order SQLite returns them, duplicates included. On an exception it holds whatever
            // was read so far and is never null.
            cursor = db.query(SIMPLE_RECORD_TABLE, new String[] {SimpleRecordColumns.ITEM_ID},
                    SimpleRecordColumns.ITEM_TYPE + "=? AND " + SimpleRecordColumns.USER_ID + "=?",
                    new String[] {itemType, userId}, null, null, null);
            while (cursor.moveToNext())
                itemIds.add(cursor.getString(0));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        return itemIds;
    }
}
