/*
 * Keeps the table of installed offline dictionaries in a local SQLite file and offers
 * content-provider style delete, getType, insert, query and update calls on it, without being a
 * registered ContentProvider. Every call first resolves its Uri through the static sUriMatcher to
 * either the whole table or one row by id, and throws IllegalArgumentException for any other Uri.
 * All callers share one lazily created instance, whose DatabaseHelper opens the file on the first
 * read or write. The row columns come from the OfflineDict.Dict constants, and query falls back to
 * all of them.
 */
package com.youdao.dict.offlinedict;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.Util;

import java.util.HashMap;

/**
 * Provides access to the offline dictionary database.
 */
public class DictOfflineDictProvider {
	
  private static final String TAG = "DictOfflineDictProvider";

  private static final String DATABASE_NAME = "offlinedicts.db";
  /**
   * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which drops the
   * dicts table and wipes every stored row.
   */
  private static final int DATABASE_VERSION = 3;
  private static final String OFFLINE_DICT_TABLE_NAME = "dicts";
  private static final String OFFLINE_DICT_DOWNLOAD_STATUS_TABLE_NAME = "down_status";

  /**
   * Codes that sUriMatcher returns for the bare table path and for the table path followed by a
   * numeric id; the static block registers them.
   */
  private static final int DICTS = 1;
  private static final int DICT_ID = 2;
    
  private DatabaseHelper mOpenHelper;
  
  private static DictOfflineDictProvider instance; 
  
  /**
   * Builds the instance on the first call only, so the database helper is also created just once
   * and shared by all callers.
   */
  public static DictOfflineDictProvider getInstance() {
	  if(instance == null) {
		  instance = new DictOfflineDictProvider();
	  }
	  return instance;
  }
  
  /**
   * Filled in the static initializer at the end of the class; a Uri that matches neither pattern
   * yields UriMatcher.NO_MATCH, which every method treats as an error.
   */
  private static final UriMatcher sUriMatcher;
  
  /**
   * Creating the helper does not open the file; that waits for the first getReadableDatabase or
   * getWritableDatabase call.
   */
  private DictOfflineDictProvider() {
	  mOpenHelper = new DatabaseHelper();
  }

  /**
   * This class helps open, create, and upgrade the database file.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {

	  DatabaseHelper() {
		  // Takes the application context from DictApplication at construction, so that
		  // application object must exist before the first getInstance call.
		  super(DictApplication.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
    	  Log.d(TAG, "the dict database is creased!");
          // The _ID column is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so the
          // id that insert gets back equals the row's _ID.
          db.execSQL("CREATE TABLE " + OFFLINE_DICT_TABLE_NAME + " ("
                  + OfflineDict.Dict._ID + " INTEGER PRIMARY KEY,"
                  + OfflineDict.Dict.DICT_ID + " INTEGER,"
                  + OfflineDict.Dict.DICT_NAME + " TEXT,"
                  + OfflineDict.Dict.DICT_TYPE + " INTEGER,"
                  + OfflineDict.Dict.DICT_FILE + " TEXT,"
                  + OfflineDict.Dict.DICT_SIZE + " INTEGER,"
                  + OfflineDict.Dict.DICT_NUM + " INTEGER,"
                  + OfflineDict.Dict.DICT_PATH + " TEXT,"
                  + OfflineDict.Dict.DICT_MD5 + " TEXT,"
                  + OfflineDict.Dict.DICT_DOWNLOAD_STATUS + " INTEGER,"
                  + OfflineDict.Dict.DICT_DOWNLOAD_POSITION + " INTEGER,"
                  + OfflineDict.Dict.DICT_IS_USED + " INTEGER,"
                  + OfflineDict.Dict.DICT_INSTALLED_TIME + " INTEGER"
                  + ");");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
          Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                  + newVersion + ", which will destroy all old data");
          // Only the dicts table is dropped and rebuilt here.
          db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_DICT_TABLE_NAME);
          onCreate(db);
      }
  }
  
  
  public int delete(Uri uri, String selection, String[] selectionArgs) {
	  SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	  int count;
	  // For DICTS the caller's selection applies to the whole table, and a null selection removes
	  // every row.
	  switch (sUriMatcher.match(uri)) {
	  case DICTS:
		  count = db.delete(OFFLINE_DICT_TABLE_NAME, selection, selectionArgs);
		  break;

      case DICT_ID:
          // The "#" pattern accepts only digits, so segment 1 is the numeric row id; for
          // .../dicts/7 the clause becomes _ID=7, plus " AND (selection)" when the caller passed
          // one.
          String noteId = uri.getPathSegments().get(1);
          count = db.delete(OFFLINE_DICT_TABLE_NAME, OfflineDict.Dict._ID + "=" + noteId
                  + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
          break;

      default:
          throw new IllegalArgumentException("Unknown URI " + uri);
	  }
	  return count;
  }
  
    
  /**
   * Returns a directory MIME type for the table Uri and an item type for a single-row Uri.
   */
  public String getType(Uri uri) {
      String type;
      switch (sUriMatcher.match(uri)) {
      case DICTS:
    	  type = "vnd.android.cursor.dir/vnd.youdao.dicts";
    	  break;
      case DICT_ID:
          type = "vnd.android.cursor.item/vnd.youdao.dict";
          break;
 
      default:
          throw new IllegalArgumentException("Unknown URI " + uri);
      }
      return type;
  }
  
  public Uri insert(Uri uri, ContentValues initialValues) {
      // Validate the requested uri
      if (sUriMatcher.match(uri) != DICTS) {
          throw new IllegalArgumentException("Unknown URI " + uri);
      }
      
      ContentValues values;
      if (initialValues != null) {
          // Works on a copy so the defaults added below do not change the caller's ContentValues.
          values = new ContentValues(initialValues);
      } else {
          values = new ContentValues();
      }
      Long now = Long.valueOf(System.currentTimeMillis());
      // check if value has exsit 
      if (values.containsKey(OfflineDict.Dict.DICT_INSTALLED_TIME) == false) {
          values.put(OfflineDict.Dict.DICT_INSTALLED_TIME, now);
      }
      
      if (values.containsKey(OfflineDict.Dict.DICT_NAME) == false) {
      }
      
      if (values.containsKey(OfflineDict.Dict.DICT_MD5) == false) {
          // With no MD5 supplied, it is computed by Util.getFileMD5 from the DICT_PATH value in
          // the same ContentValues.
          values.put(OfflineDict.Dict.DICT_MD5, Util.getFileMD5(values.getAsString(OfflineDict.Dict.DICT_PATH)));
      }
      
       
      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      long rowId = db.insert(OFFLINE_DICT_TABLE_NAME, null, values);
      // SQLiteDatabase.insert returns -1 on failure, so only a positive id yields the new row's
      // Uri, built on OfflineDict.Dict.CONTENT_URI; otherwise SQLException is thrown.
      if (rowId > 0) {
          Uri noteUri = ContentUris.withAppendedId(OfflineDict.Dict.CONTENT_URI, rowId);   
          return noteUri;
      }
      throw new SQLException("Failed to insert row into " + uri);
  }

  /**
   * Identity map from each column name to itself; with it set, SQLiteQueryBuilder rejects any
   * requested column that is not listed.
   */
  private static HashMap<String, String> sDictsProjectionMap;
  
  /**
   * Every column in table order, used when query is called with a null projection.
   */
  private static final String[] DEFAULT_PROJECTTION = new String[] { 
	  OfflineDict.Dict._ID, OfflineDict.Dict.DICT_ID, OfflineDict.Dict.DICT_NAME, 
	  OfflineDict.Dict.DICT_TYPE, OfflineDict.Dict.DICT_FILE, OfflineDict.Dict.DICT_SIZE,
	  OfflineDict.Dict.DICT_NUM, OfflineDict.Dict.DICT_PATH, OfflineDict.Dict.DICT_MD5,
	  OfflineDict.Dict.DICT_DOWNLOAD_STATUS, OfflineDict.Dict.DICT_DOWNLOAD_POSITION, OfflineDict.Dict.DICT_IS_USED, 
	  OfflineDict.Dict.DICT_INSTALLED_TIME
  };
  
  
  public Cursor query(Uri uri, String[] projection, String selection,
		  			String[] selectionArgs, String sortOrder) {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables(OFFLINE_DICT_TABLE_NAME);
      
	  switch (sUriMatcher.match(uri)) {
	  case DICTS:
		  qb.setProjectionMap(sDictsProjectionMap);
		  break;
      case DICT_ID:
          qb.setProjectionMap(sDictsProjectionMap);
          // The builder ANDs this id condition with the caller's selection, so a single-row query
          // can still be filtered further.
          qb.appendWhere(OfflineDict.Dict._ID + "=" + uri.getPathSegments().get(1));
          break;

      default:
          throw new IllegalArgumentException("Unknown URI " + uri);
	  }
	  
	  // If no sort order is specified use the default
	  String orderBy;
	  if (TextUtils.isEmpty(sortOrder)) {
	      // Without a sort order, the most recently installed dictionaries come first.
	      orderBy = OfflineDict.Dict.DICT_INSTALLED_TIME + " DESC";
	  } else {
	      orderBy = sortOrder;
	  }
	  
	  String[] proj = projection != null ? projection : DEFAULT_PROJECTTION;

	  // Get the database and run the query
	  SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	  // The caller owns the returned Cursor and must close it.
	  Cursor c = qb.query(db, proj, selection, selectionArgs, null, null, orderBy);

	  return c;
  }

  
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      int count = 0;
      // values is logged before the Uri is checked, so it must not be null.
      Log.d(TAG, values.toString());
      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      switch (sUriMatcher.match(uri)) {
      case DICTS:
          count = db.update(OFFLINE_DICT_TABLE_NAME, values, selection, selectionArgs);
          break;
      case DICT_ID:
          String noteId = uri.getPathSegments().get(1);
          // Builds the same id-plus-selection clause as delete, so for .../dicts/7 only row 7 can
          // change, and only if it also meets the caller's selection.
          count = db.update(OFFLINE_DICT_TABLE_NAME, values, OfflineDict.Dict._ID + "=" + noteId
                  + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                  selectionArgs);
          break;

      default:
          throw new IllegalArgumentException("Unknown URI " + uri);
      }

      return count;
  }

  static {
	sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	// Both patterns use the same authority; a trailing "/#" matches one path segment of digits
	// only.
	sUriMatcher.addURI("com.youdao.provider.offlinedict", OFFLINE_DICT_TABLE_NAME, DICTS);
	sUriMatcher.addURI("com.youdao.provider.offlinedict", OFFLINE_DICT_TABLE_NAME + "/#", DICT_ID);
	
	sDictsProjectionMap = new HashMap<String, String>();
	sDictsProjectionMap.put(OfflineDict.Dict._ID, OfflineDict.Dict._ID);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_ID, OfflineDict.Dict.DICT_ID);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_NAME, OfflineDict.Dict.DICT_NAME);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_TYPE, OfflineDict.Dict.DICT_TYPE);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_FILE, OfflineDict.Dict.DICT_FILE);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_SIZE, OfflineDict.Dict.DICT_SIZE);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_NUM, OfflineDict.Dict.DICT_NUM);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_PATH, OfflineDict.Dict.DICT_PATH);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_MD5, OfflineDict.Dict.DICT_MD5);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_DOWNLOAD_STATUS, OfflineDict.Dict.DICT_DOWNLOAD_STATUS);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_DOWNLOAD_POSITION, OfflineDict.Dict.DICT_DOWNLOAD_POSITION);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_IS_USED, OfflineDict.Dict.DICT_IS_USED);
	sDictsProjectionMap.put(OfflineDict.Dict.DICT_INSTALLED_TIME, OfflineDict.Dict.DICT_INSTALLED_TIME);
  }

}
