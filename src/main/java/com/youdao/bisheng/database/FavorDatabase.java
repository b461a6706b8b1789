/*
 * Stores favorite-book records in one SQLite table, with each row addressed by user id and book id
 * together. The sync status is saved as the SyncStatus enum name and read back with valueOf. A
 * shared instance is created lazily on the application context. The single-row writers and the
 * readers catch and log failures instead of throwing, while the two batch methods run all their
 * writes inside one transaction.
 */
package com.youdao.bisheng.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youdao.bisheng.database.FavorItem.SyncStatus;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 书库收藏的本地数据库
 */
public class FavorDatabase {
	private DatabaseHelper dbHelper;

	/**
	 * The selection used for every single-row update and delete; the arguments must be given in
	 * the order user id, book id.
	 */
	private static final String QUERY_SELECTION = Columns.USER_ID + " = ? AND "
			+ Columns.BOOK_ID + " = ?";

	private static final String QUERY_BOOK_SELECTION = Columns.BOOK_ID + " = ?";

	private static final String QUERY_USER_SELECTION = Columns.USER_ID + " = ?";

	private static final String TABLE = "favors";

	private static final String DATABASE_NAME = "favors.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Created on first getInstance call and reused afterwards.
	 */
	private static FavorDatabase instance = null;

	public static class Columns {
		/**
		 * The autoincrement key; buildContentValues never sets it, so SQLite assigns it on insert
		 * and updates leave it unchanged.
		 */
		public final static String ID = "id";
		public final static String USER_ID = "userid";
		public final static String BOOK_ID = "bookid";
		public final static String SYNC_STATUS = "status";
		public final static String TIMESTAMP = "timestamp";
	}

	public FavorDatabase(Context context) {
		dbHelper = new DatabaseHelper(context, DATABASE_NAME);
	}

	/**
	 * Uses the application context, so the helper does not hold on to any Activity.
	 */
	public static FavorDatabase getInstance() {
		if (instance == null) {
			Application app = DictApplication.getInstance();
			instance = new FavorDatabase(app.getApplicationContext());
		}
		return instance;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String databaseName) {
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			final StringBuilder createUnitsTable = new StringBuilder();
			createUnitsTable.append("CREATE TABLE ");
			createUnitsTable.append(TABLE);
			createUnitsTable.append(" ( ");
			createUnitsTable.append(Columns.ID).append(
					" INTEGER PRIMARY KEY AUTOINCREMENT, ");
			createUnitsTable.append(Columns.USER_ID).append(" TEXT, ");
			createUnitsTable.append(Columns.BOOK_ID).append(" TEXT, ");
			createUnitsTable.append(Columns.SYNC_STATUS).append(" TEXT, ");
			createUnitsTable.append(Columns.TIMESTAMP).append(" INTEGER ");
			createUnitsTable.append(")");
			db.execSQL(createUnitsTable.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			YLog.d(this, "update database from version " + oldVersion + " to "
					+ newVersion);
			try {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			} catch (Exception e) {
				YLog.e(this, "", e);
			}
			onCreate(db);
		}
	}

	/**
	 * Rewrites every column except the key, on all rows that match both user id and book id.
	 */
	public void updateFavor(FavorItem item) {
		ContentValues values = buildContentValues(item);
		String[] args = new String[] { item.getUserId(), item.getBookId() };
		try {
			dbHelper.getWritableDatabase().update(TABLE, values,
					QUERY_SELECTION, args);
		} catch (Exception e) {
			YLog.e(this, "", e);
		}
		YLog.d(this, "update succeed");

	}

	/**
	 * Adds a new row without first checking for an existing one for the same user and book.
	 */
	public void insertFavor(FavorItem item) {
		ContentValues values = buildContentValues(item);
		try {
			dbHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		} catch (Exception e) {
			YLog.e(this, "", e);
		}
		YLog.d(this, "insert succeed");
	}

	public void deleteFavor(String userId, String bookId) {
		String[] args = new String[] { userId, bookId };
		try {
			dbHelper.getWritableDatabase().delete(TABLE, QUERY_SELECTION, args);
		} catch (Exception e) {
			YLog.e(this, "", e);
		}
		YLog.d(this, "delete succeed");
	}

	/**
	 * Reads only the first matching row; returns null when there is no match or when reading
	 * fails.
	 */
	public FavorItem getFavor(String userId, String bookId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] args = new String[] { userId, bookId };
		String[] columns = new String[] { Columns.USER_ID, Columns.BOOK_ID,
				Columns.SYNC_STATUS, Columns.TIMESTAMP };
		Cursor cursor = null;
		FavorItem item = null;
		try {
			cursor = db.query(TABLE, columns, QUERY_SELECTION, args, null,
					null, null);
			// The column indexes 0 to 3 follow the order of the columns array above.
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				item = new FavorItem();
				item.setUserId(cursor.getString(0));
				item.setBookId(cursor.getString(1));
				item.setStatus(SyncStatus.valueOf(cursor.getString(2)));
				item.setTimestamp(cursor.getLong(3));
			}
		} catch (Throwable e) {
			YLog.e(this, "", e);
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		YLog.d(this, "get favor : " + item);
		return item;
	}

	public List<FavorItem> getAllFavors(String userId) {
		String[] args = new String[] { userId };
		return getFavors(QUERY_USER_SELECTION, args);
	}

	public List<FavorItem> getFavorsUnEqualStatus(String userId, SyncStatus status) {
		// SQL != never matches a NULL status, so rows without a status are left out.
		String selection = QUERY_USER_SELECTION + " AND " + Columns.SYNC_STATUS + " != ?";
		String[] args = new String[] { userId, status.name() };
		return getFavors(selection, args);
	}
	
	public List<FavorItem> getFavorsEqualStatus(String userId, SyncStatus status) {
		String selection = QUERY_USER_SELECTION + " AND " + Columns.SYNC_STATUS + " = ?";
		String[] args = new String[] { userId, status.name() };
		return getFavors(selection, args);
	}

	/**
	 * A failure partway through, such as a status name valueOf cannot parse, is caught; the rows
	 * read before it are still returned.
	 */
	private List<FavorItem> getFavors(String selection, String[] args) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<FavorItem> items = new ArrayList<FavorItem>();
		String[] columns = new String[] { Columns.USER_ID, Columns.BOOK_ID,
				Columns.SYNC_STATUS, Columns.TIMESTAMP };
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE, columns, selection, args, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					FavorItem item = new FavorItem();
					item.setUserId(cursor.getString(0));
					item.setBookId(cursor.getString(1));
					item.setStatus(SyncStatus.valueOf(cursor.getString(2)));
					item.setTimestamp(cursor.getLong(3));
					items.add(item);

					cursor.moveToNext();
				}
			}
		} catch (Throwable e) {
			YLog.e(this, "", e);
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return items;
	}
	
	/**
	 * Also changes each FAVOR_NEED_SYNC item passed in to FAVOR_SYNC, so the caller's objects
	 * match the rows after the call.
	 */
	public void clearAllItemsNeedSync(List<FavorItem> items) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		for (FavorItem item : items) {
			if (item.getStatus() == SyncStatus.UNFAVOR_NEED_SYNC) {
				// UNFAVOR_NEED_SYNC rows are deleted outright; items with any other status are
				// left untouched.
				db.delete(TABLE, QUERY_SELECTION,
						new String[] { item.getUserId(), item.getBookId() });
			} else if (item.getStatus() == SyncStatus.FAVOR_NEED_SYNC) {
				item.setStatus(SyncStatus.FAVOR_SYNC);
				ContentValues values = buildContentValues(item);
				db.update(TABLE, values, QUERY_SELECTION,
						new String[] { item.getUserId(), item.getBookId() });
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Runs an upsert for each item; a failing item is logged and skipped, and the transaction is
	 * still committed for the rest.
	 */
	public void saveFavorList(List<FavorItem> items) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		for (FavorItem item : items) {
			ContentValues values = buildContentValues(item);
			try {
				// Insert is used only when no row exists yet for that user and book.
				if (db.update(
						TABLE,
						values,
						QUERY_SELECTION,
						new String[] { item.getUserId(), item.getBookId() }) == 0) {
					db.insertOrThrow(TABLE, null, values);
				}
			} catch (Exception e) {
				YLog.e(this, "", e);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * The status goes in by enum name, which the readers turn back into an enum with
	 * SyncStatus.valueOf.
	 */
	private ContentValues buildContentValues(FavorItem item) {
		ContentValues values = new ContentValues();
		values.put(Columns.USER_ID, item.getUserId());
		values.put(Columns.BOOK_ID, item.getBookId());
		values.put(Columns.SYNC_STATUS, item.getStatus().name());
		values.put(Columns.TIMESTAMP, item.getTimestamp());
		return values;
	}
}
