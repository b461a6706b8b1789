/*
 * Stores bitmaps in a SQLite table keyed by URL, with an in-memory map of weak references in front
 * of it. getBitmap checks that map first and queries the table only when the entry is missing,
 * cleared by the collector or recycled; a row read from disk is decoded and put back into the map.
 * putBitmap fills the map, then writes the image as PNG bytes with a timestamp, and clear empties
 * the table on a background AsyncTask. The nested helper creates the table on first open and drops
 * and recreates it when the version changes, so an upgrade discards every stored image.
 */
package com.youdao.bisheng.web.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.youdao.bisheng.utils.ImageUtils;
import com.youdao.common.log.YLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageDatabaseStore implements ImageStore {

	private static final String DATABASE_NAME = "images.db";
	private static final int DATABASE_VERSION = 1;
	private static final String IMAGE_TABLE = "images";
	/**
	 * The url is bound as a selection argument rather than concatenated into the SQL.
	 */
	private static final String QUERY_SELECTION = ImageDatabaseColumns.URL + " = ?"; 
	private ImageDatabaseHelper databaseHelper;
	/**
	 * Weak values let the collector reclaim bitmaps held nowhere else; an emptied entry stays in
	 * the map until getBitmapFromCache finds it or putBitmapIntoCache overwrites it.
	 */
	private HashMap<String, WeakReference<Bitmap>> cache; 

	public ImageDatabaseStore(Context context) {
		databaseHelper = new ImageDatabaseHelper(context, DATABASE_NAME);
		cache = new HashMap<String, WeakReference<Bitmap>>();
	}

	@Override
	public Bitmap getBitmap(String url) {
		// check cache first
		Bitmap image = getBitmapFromCache(url);
		if (image == null) {
			String[] columns = new String[] { ImageDatabaseColumns.DATA };
			String[] selectionArguments = new String[] { url };
			Cursor cursor = null;
			// Any Throwable from the query or the decode is swallowed, so a failure returns null
			// just like a miss.
			try {
				cursor = databaseHelper.getReadableDatabase().query(
						IMAGE_TABLE, columns, 
						QUERY_SELECTION, selectionArguments,
						null, null, null
				);
				// url is the primary key, so at most one row can match; no row leaves image null.
				if (cursor.moveToFirst()) {
					byte[] bytes = cursor.getBlob(0);
					image = ImageUtils.convertBytesToBitmap(bytes);
					putBitmapIntoCache(url, image);
				}
			} catch (Throwable e) {
			} finally {
				// Runs on every path, including after a thrown query or decode.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return image;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// put into cache first
		putBitmapIntoCache(url, bitmap);
		
		ContentValues values = new ContentValues();
		values.put(ImageDatabaseColumns.URL, url);
		values.put(ImageDatabaseColumns.DATA, ImageUtils.convertBitmapToBytes(
				bitmap, Bitmap.CompressFormat.PNG, 100));
		values.put(ImageDatabaseColumns.DATE, System.currentTimeMillis());
		try {
			// replace is SQLite INSERT OR REPLACE, so storing the same url again overwrites its
			// row instead of failing on the primary key.
			databaseHelper.getWritableDatabase().replace(IMAGE_TABLE, ImageDatabaseColumns.URL, values);
		} catch(Exception ex) {
			try{
				// If the write fails, any existing row for this url is deleted, leaving only the
				// in-memory entry made above.
				databaseHelper.getWritableDatabase().delete(IMAGE_TABLE, QUERY_SELECTION, new String[] { url });
			} catch(Exception ex1) {
				YLog.e(this, "", ex1);
			}
		}
	}
	
	@Override
	public void clear() {
		// Deletion runs off the calling thread, so clear returns before the rows are gone; the
		// in-memory map is not touched, and bitmaps still referenced there can still be returned
		// by getBitmap.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try{
					databaseHelper.getWritableDatabase().delete(IMAGE_TABLE, null, null);
				} catch(Exception ex) {
					YLog.e(ImageDatabaseStore.this, "", ex);
				}
				return null;
			}
			
		};
		task.execute();
	}

	/*******************************************************************************
	 * private methods
	 ******************************************************************************/
	private Bitmap getBitmapFromCache(String url) {
		WeakReference<Bitmap> reference = cache.get(url); 
		// A missing key and a cleared reference both yield null here.
		Bitmap bitmap = reference != null ? reference.get() : null;
		if (bitmap != null 
				&& !bitmap.isRecycled()) {
			return bitmap;
		} else {
			// Drops the stale entry so the next lookup goes to the database.
			cache.remove(url);
			// Needed because a recycled bitmap is non-null and would otherwise be returned.
			bitmap = null; 
		}
		return bitmap;
	}

	private void putBitmapIntoCache(String url, Bitmap bitmap) {
		cache.put(url, new WeakReference<Bitmap>(bitmap));
	}

	/*******************************************************************************
	 * nested classes
	 ******************************************************************************/
	public static class ImageDatabaseHelper extends SQLiteOpenHelper {

		public ImageDatabaseHelper(Context context, String databaseName) {
			// A null CursorFactory makes SQLite use its default cursor.
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE " + IMAGE_TABLE + " ( ");
			builder.append(ImageDatabaseColumns.URL + " TEXT, ");
			builder.append(ImageDatabaseColumns.DATA + " BLOB, ");
			builder.append(ImageDatabaseColumns.DATE + " INTEGER, ");
			// One row per url, which the replace in putBitmap relies on.
			builder.append("PRIMARY KEY (" + ImageDatabaseColumns.URL + ")");
			builder.append(")");

			db.execSQL(builder.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StringBuilder builder = new StringBuilder();
			builder.append("DROP TABLE IF EXISTS " + IMAGE_TABLE);

			// Dropping before onCreate lets the CREATE TABLE run without a name clash.
			db.execSQL(builder.toString());
			onCreate(db);
		}
	}

	public static class ImageDatabaseColumns {

		public static final String URL = "url";
		public static final String DATA = "image_data";
		public static final String DATE = "created_date";
	}

}
