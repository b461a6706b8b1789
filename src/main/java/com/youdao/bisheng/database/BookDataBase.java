/*
 * Stores BookItem records in one SQLite table, "books" in books.db, keeping per book its parent
 * id, download state as JSON text, library metadata as a protobuf blob, a search string, its
 * position in the parent, a trial-download JSON and a key. Reads rebuild BookItem objects column
 * by column in getBookItem and getBooks. Writes in saveBook and saveBookList try an insert and
 * fall back to an update on the same id, then start a background copy of the database file to a
 * backup folder under DictSetting.rootDir(). backupBookDatabase copies that backup back when the
 * live file is missing.
 */
package com.youdao.bisheng.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.utils.FileUtils;
import com.youdao.bisheng.utils.ProtobufUtils;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookDataBase {

    /**
     * Set while a copy is in progress; it is read and written only inside the synchronized
     * saveBookDatabaseToSDCard, and reset after every attempt.
     */
    private static boolean isSavingDatabase = false;

    /**
     * Restores the live database file from the backup copy only when the live file does not exist
     * and a backup does, so an existing live file is never overwritten. Any copy error is
     * swallowed and the method returns normally.
     */
    public static void backupBookDatabase() {
        String file = FileUtils.getDataPath().getAbsolutePath() + "/databases/"
                + DATABASE_NAME;
        String backupFile = DictSetting.rootDir() + "backup/" + DATABASE_NAME;

        File fileDb = new File(file);
        File backupFileDb = new File(backupFile);

        if (!fileDb.exists() && backupFileDb.exists()) {
            try {
                org.apache.commons.io.FileUtils.copyFile(backupFileDb,
                        fileDb);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the live database file over the backup path. When the live file is missing or
     * unreadable nothing happens, and an older backup is left in place. Copy errors are swallowed
     * inside the try, so the flag reset below still runs.
     */
    public synchronized static void saveBookDatabaseToSDCard() {
        if (!isSavingDatabase) {
            isSavingDatabase = true;

            String file = FileUtils.getDataPath().getAbsolutePath() + "/databases/"
                    + DATABASE_NAME;
            String backupFile = DictSetting.rootDir() + "backup/" + DATABASE_NAME;

            File fileDb = new File(file);
            File backupFileDb = new File(backupFile);

            if (fileDb.exists() && fileDb.canRead()) {
                try {
                    if (backupFileDb.exists()) {
                        // The old backup is removed before copying, so a failed copy leaves no
                        // backup rather than a stale one.
                        backupFileDb.delete();
                    }
                    org.apache.commons.io.FileUtils.copyFile(fileDb, backupFileDb);
                } catch (Exception e) {
                }
            }
            isSavingDatabase = false;
        }
    }

    /**
     * Runs the file copy on an AsyncTask so the callers saveBook and saveBookList return without
     * waiting for file IO. Each call starts a new task, and they queue on the synchronized copy
     * method.
     */
    public static void asyncSaveBookDatabaseToSDCard() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                saveBookDatabaseToSDCard();
                return null;
            }

        }.execute();
    }

    /**
     * Opens books.db at DATABASE_VERSION, creating or upgrading the books table as needed.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The id column is the primary key. This makes insertOrThrow fail for an id that
            // already exists, which saveBook and saveBookList use to switch to an update.
            StringBuilder sbCreateUser = new StringBuilder();
            sbCreateUser.append("CREATE TABLE ").append(TABLE);
            sbCreateUser.append(" ( ");
            sbCreateUser.append(Columns.ID).append(" TEXT, ");
            sbCreateUser.append(Columns.PARENT_ID).append(" TEXT, ");
            sbCreateUser.append(Columns.DOWNLOAD).append(" TEXT, ");
            sbCreateUser.append(Columns.LIBINFO).append(" BLOB, ");
            sbCreateUser.append(Columns.SEARCHDATA).append(" TEXT, ");
            sbCreateUser.append(Columns.INDEX).append(" INTEGER, ");
            sbCreateUser.append(Columns.DOWNLOAD_TRIAL).append(" TEXT, ");
            sbCreateUser.append(Columns.KEY).append(" TEXT, ");
            sbCreateUser.append("PRIMARY KEY (").append(Columns.ID).append(")");
            sbCreateUser.append(")");
            // Errors are swallowed because onUpgrade calls onCreate on a database whose table
            // already exists.
            try {
                db.execSQL(sbCreateUser.toString());
            } catch (Exception e) {
                // table already exists
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            YLog.d(this, "update database from version " + oldVersion + " to " + newVersion);
            // Only the 1 to 2 step adds the downloadTrial and key columns that the version 2
            // schema has. Other version pairs go straight to onCreate, whose CREATE TABLE fails on
            // the existing table and is ignored.
            if (oldVersion == 1 && newVersion == 2) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN "
                            + Columns.DOWNLOAD_TRIAL + " TEXT;");
                    db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Columns.KEY
                            + " TEXT;");
                } catch (Exception e) {
                    YLog.e(this, "", e);
                }
            }
            onCreate(db);
        }
    }

    public static class Columns {
        public static final String ID = "id";
        public static final String PARENT_ID = "parentid";
        public static final String DOWNLOAD = "download";
        public static final String LIBINFO = "libinfo";
        public static final String SEARCHDATA = "searchdata";
        public static final String INDEX = "indexInParent";
        public static final String DOWNLOAD_TRIAL = "downloadTrial";
        public static final String KEY = "key";
    }

    private static final String TABLE = "books";
    private static final String DATABASE_NAME = "books.db";
    private static final int DATABASE_VERSION = 2;
    /**
     * Matches a single row by primary key; used by the update paths with the book's id as the
     * argument.
     */
    private static final String QUERY_SELECTION = Columns.ID + " = ?";

    private DatabaseHelper dbHelper;

    private static BookDataBase instance = null;

    /**
     * Built on the first call from DictApplication's application context; later calls return the
     * same object.
     */
    public static BookDataBase getInstance() {
        if (instance == null) {
            Application app = DictApplication.getInstance();
            instance = new BookDataBase(app.getApplicationContext());
        }
        return instance;
    }

    public BookDataBase(Context context) {
        dbHelper = new DatabaseHelper(context, DATABASE_NAME);
    }

    /**
     * Rewrites only the download JSON column of the row whose id equals download.getId(). If no
     * such row exists, nothing is inserted. No backup copy is started here.
     */
    public void updateDownload(DownloadInfo download) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.DOWNLOAD, download.toJSON().toString());

        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            writableDatabase.update(TABLE, cv, QUERY_SELECTION,
                    new String[]{download.getId()});
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
    }

    /**
     * Returns null when no row matches, or when the stored JSON fails to parse; the error is
     * logged and the cursor closed in finally.
     */
    public DownloadInfo getDownload(String id) {
        DownloadInfo d = null;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        String[] columns = new String[]{Columns.DOWNLOAD};
        String selection = Columns.ID + " = ?";
        String[] selectionArgs = new String[]{id};
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query(TABLE, columns, selection,
                    selectionArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String dJSON = cursor.getString(0);
                d = DownloadInfo.parseJSON(new JSONObject(dJSON));
            }
        } catch (Throwable e) {
            YLog.e(this, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return d;
    }

    /**
     * Deleting an id that has no row removes nothing; failures are logged, not thrown.
     */
    public void deleteBook(String id) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        String selection = Columns.ID + " = ?";
        String[] selectionArgs = new String[]{id};
        try {
            writableDatabase.delete(TABLE, selection, selectionArgs);
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
    }

    /**
     * Substring match on the searchdata column, which buildContentValues fills from
     * ProtobufUtils.buildLibSearchString. For example, "cet" becomes the pattern "%cet%". Because
     * this is SQL LIKE, any % or _ in queryKey act as wildcards. The time taken, the count and
     * every matched id are logged.
     */
    public List<BookItem> searchBooks(String queryKey, int maxCount) {
        long time = System.currentTimeMillis();
        String selection = Columns.SEARCHDATA + " LIKE ?";
        String[] selectionArgs = new String[]{"%" + queryKey + "%"};
        List<BookItem> list = this.getBooks(selection, selectionArgs);
        time = System.currentTimeMillis() - time;

        YLog.d(this, "SEARCH. count " + list.size() + " time used : " + time);
        for (int i = 0; i < list.size(); i++) {
            YLog.d(this, list.get(i).getId() + "");
        }

        return list;
    }

    public BookItem getBookItem(String id) {
        BookItem book = null;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        String[] columns = new String[]{Columns.PARENT_ID, Columns.DOWNLOAD,
                Columns.LIBINFO, Columns.INDEX, Columns.DOWNLOAD_TRIAL, Columns.KEY};
        String selection = Columns.ID + " = ?";
        String[] selectionArgs = new String[]{id};

        Cursor cursor = null;
        try {
            cursor = readableDatabase.query(TABLE, columns, selection,
                    selectionArgs, null, null, null);

            // Cursor columns follow the array above: 0 parent id, 1 download JSON, 2 libinfo blob,
            // 3 index, 4 trial JSON, 5 key. Any parse failure is caught below and the method
            // returns null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String parentId = cursor.getString(0);
                Protos.MsgLibInfo lib = Protos.MsgLibInfo.parseFrom(cursor
                        .getBlob(2));
                String dJSON = cursor.getString(1);
                DownloadInfo d = DownloadInfo.parseJSON(new JSONObject(dJSON));
                int index = cursor.getInt(3);
                String dTrialJSON = cursor.getString(4);
                if (dTrialJSON != null) {
                    DownloadInfo dTrial = DownloadInfo.parseJSON(new JSONObject(dTrialJSON));
                    String key = cursor.getString(5);

                    book = new BookItem(parentId, lib, index, d, dTrial, key);
                } else {
                    book = new BookItem(parentId, lib, index, d);
                }

            }
        } catch (Throwable e) {
            YLog.e(this, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return book;
    }

    public List<BookItem> getAllBooks() {
        return getBooks(null, null);
    }

    public List<BookItem> getBooksWithParentId(String parentId) {
        String[] selectionArgs = new String[]{parentId};
        String selection = Columns.PARENT_ID + " = ?";

        return getBooks(selection, selectionArgs);
    }

    /**
     * Shared reader for all list queries; a null selection returns every row. The catch sits
     * outside the loop, so a row that fails to parse ends the scan, and only the books read before
     * it are returned.
     */
    private List<BookItem> getBooks(String selection, String[] selectionArgs) {
        List<BookItem> books = new ArrayList<BookItem>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        String[] columns = new String[]{Columns.PARENT_ID, Columns.DOWNLOAD,
                Columns.LIBINFO, Columns.INDEX, Columns.DOWNLOAD_TRIAL, Columns.KEY};

        Cursor cursor = null;
        try {
            cursor = readableDatabase.query(TABLE, columns, selection,
                    selectionArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    BookItem book;
                    String parentId = cursor.getString(0);
                    Protos.MsgLibInfo lib = Protos.MsgLibInfo.parseFrom(cursor
                            .getBlob(2));
                    String dJSON = cursor.getString(1);
                    DownloadInfo d = DownloadInfo
                            .parseJSON(new JSONObject(dJSON));
                    int index = cursor.getInt(3);
                    String dTrialJSON = cursor.getString(4);
                    if (dTrialJSON != null) {
                        DownloadInfo dTrial = DownloadInfo.parseJSON(new JSONObject(dTrialJSON));
                        String key = cursor.getString(5);

                        book = new BookItem(parentId, lib, index, d, dTrial, key);
                    } else {
                        book = new BookItem(parentId, lib, index, d);
                    }
                    books.add(book);

                    cursor.moveToNext();
                }
            }
        } catch (Throwable e) {
            YLog.e(this, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return books;
    }

    /**
     * Upsert inside a transaction. insertOrThrow throws on a duplicate primary key, and the catch
     * then overwrites every column by id. The transaction is marked successful in both branches.
     * If the update itself throws, finally ends the transaction uncommitted, the exception
     * propagates and no backup copy is started.
     */
    public void saveBook(BookItem book) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues initialValues = buildContentValues(book);
        writableDatabase.beginTransaction();
        try {
            writableDatabase.insertOrThrow(TABLE, null,
                    initialValues);
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            writableDatabase.update(TABLE, initialValues, QUERY_SELECTION,
                    new String[]{book.getId()});
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        asyncSaveBookDatabaseToSDCard();
    }

    /**
     * Writes the whole list in one transaction, upserting each item as saveBook does. The commit
     * is marked only after the loop. A throwing update therefore rolls back every item in the list
     * and skips the backup copy.
     */
    public void saveBookList(List<BookItem> books) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
        for (BookItem item : books) {
            ContentValues initialValues = buildContentValues(item);
            try {
                writableDatabase.insertOrThrow(TABLE, null, initialValues);
            } catch (Exception e) {
                YLog.d(this, "insert failed!! try to update!");
                writableDatabase.update(TABLE, initialValues,
                        QUERY_SELECTION, new String[]{item.getId()});
            }
        }
        writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        asyncSaveBookDatabaseToSDCard();
    }

    /**
     * Builds the full column set for one book. getDownload(), getLibInfo() and
     * getTrialVersionDownload() must be non-null because each is dereferenced here. The row id
     * comes from getId(), which is the lib id whenever lib is set.
     */
    private ContentValues buildContentValues(BookItem book) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(Columns.ID, book.getId());
        initialValues.put(Columns.PARENT_ID, book.getParentId());
        initialValues.put(Columns.DOWNLOAD, book.getDownload().toJSON()
                .toString());
        initialValues.put(Columns.LIBINFO, book.getLibInfo().toByteArray());
        initialValues.put(Columns.SEARCHDATA,
                ProtobufUtils.buildLibSearchString(book.getLibInfo()));
        initialValues.put(Columns.INDEX, book.getIndex());
        initialValues.put(Columns.DOWNLOAD_TRIAL, book.getTrialVersionDownload().toJSON().toString());
        initialValues.put(Columns.KEY, book.getKey());

        return initialValues;
    }

}
