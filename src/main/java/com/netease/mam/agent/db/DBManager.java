/*
 * Wraps one writable database opened in the constructor and uses data_to_send as an outbox: add
 * appends a typed row, getTop reads one row, and deleteTop removes it by id once it has been sent.
 */
package com.netease.mam.agent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

	private DBHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DBHelper(context);
        //因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        //所以要确保context已初始化
        db = helper.getWritableDatabase();
    }
    
    public void add(StoredData data) {
        db.beginTransaction();	//开始事务
        try {
            // A null _id lets AUTOINCREMENT assign the key; type and content are bound as
            // parameters.
            db.execSQL("INSERT INTO data_to_send VALUES(null, ?, ?)",new Object[]{data.getType(),data.getContent()});
            db.setTransactionSuccessful();	//设置事务成功完成
        } finally {
            db.endTransaction();	//结束事务
        }
    }
    
    /**
     * 查询第一条数据
     */
    public StoredData getTop() {
    	// With an empty table the cursor has no row, so callers tell empty from the id left by the
    	// no-argument constructor; Harvest checks for an id below 0.
    	StoredData data = new StoredData();
        Cursor c = db.rawQuery("SELECT * FROM data_to_send limit 1", null);
        
        if (c.moveToFirst()) {
    		data.setId(c.getInt(c.getColumnIndex("_id")));
    		data.setType(c.getString(c.getColumnIndex("data_type")));
            data.setContent(c.getString(c.getColumnIndex("data_content")));
        }
        c.close();
        return data;
    }

    /**
     * 删除一条数据
     *
     */
    public void deleteTop(int id) {
		db.delete("data_to_send",
				"_id = ?",
				new String[] { String.valueOf(id) }); // 删除条件参数
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        db.close();
    }
}
