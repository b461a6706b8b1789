/*
 * Defines the SQLite schema for stored ads and their log entries. It creates both tables on a
 * fresh install and migrates older ad tables up to version 9. onCreate builds each CREATE TABLE
 * statement from the column-name constants in the two nested classes, so renaming a constant
 * changes the column in new databases only. onUpgrade runs its steps in ascending version order,
 * and each later step assumes the earlier ones ran. Databases at version 5 or below skip the ALTER
 * steps because their ad table is rebuilt, and downgrades change nothing.
 */
package com.youdao.dict.ad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ads.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so any column
     * added to onCreate also needs a matching step in onUpgrade for older databases.
     */
    public static final int DATABASE_VERSION = 9;
    public static final String AD_TABLE = "ad";
    public static final String AD_LOG_TABLE = "log";

    /**
     * IF NOT EXISTS lets onUpgrade re-run onCreate: the log table already present is left intact
     * and only the dropped ad table is created again.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";

    /**
     * Filled with table name, then column name; for example, AD_TABLE and MIME_TYPE give ALTER
     * TABLE ad ADD mimeType TEXT.
     */
    private static final String SQL_ADD_TEXT_COLUMN_FORMAT = "ALTER TABLE %s ADD %s TEXT";

    public AdDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public AdDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sqlbuilder = new StringBuilder();
        sqlbuilder.append(CREATE_TABLE).append(AD_TABLE).append(" (");
        sqlbuilder.append(AdDatabaseColumns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // SQLite gives columns declared LONG NUMERIC affinity, since that type name contains none
        // of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so whole numbers are still stored as
        // integers.
        sqlbuilder.append(AdDatabaseColumns.ADV_ID).append(" LONG, ");
        sqlbuilder.append(AdDatabaseColumns.START_TIME).append(" LONG, ");
        sqlbuilder.append(AdDatabaseColumns.END_TIME).append(" LONG, ");
        sqlbuilder.append(AdDatabaseColumns.MOD_TIME).append(" LONG, ");
        sqlbuilder.append(AdDatabaseColumns.MINE_SRC).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.LINK).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.ENTITY).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.ADV_TYPE).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.SHOWN).append(" INT, ");
        sqlbuilder.append(AdDatabaseColumns.LAST_SHOWN_DATE).append(" LONG, ");
        sqlbuilder.append(AdDatabaseColumns.TITLE).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.DESC).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.MONITOR_URL).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.MONITOR_CLICK_URL).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.LANDING_URL).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.MONITOR_CLICK_URLS).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.MONITOR_IMPR_URLS).append(" TEXT, ");
        sqlbuilder.append(AdDatabaseColumns.MIME_TYPE).append(" TEXT, ");
        // These defaults apply only when an insert omits the column: weight becomes 1, videoAd -1
        // and timesLimit 1.
        sqlbuilder.append(AdDatabaseColumns.WEIGHT).append(" INT DEFAULT 1, ");
        sqlbuilder.append(AdDatabaseColumns.VIDEO_AD).append(" INT DEFAULT -1, ");
        sqlbuilder.append(AdDatabaseColumns.SHOW_INTERVAL).append(" FLOAT, ");
        sqlbuilder.append(AdDatabaseColumns.LIMIT).append(" INT DEFAULT 1 ");

        sqlbuilder.append(" )");
        db.execSQL(sqlbuilder.toString());

        // The log table has no key column; each row is just a creation time and a JSON text.
        sqlbuilder = new StringBuilder();
        sqlbuilder.append(CREATE_TABLE).append(AD_LOG_TABLE).append(" (");
        sqlbuilder.append(AdLogDatabaseColumns.CREATE_TIME).append(" LONG, ");
        sqlbuilder.append(AdLogDatabaseColumns.JSON).append(" TEXT )");
        db.execSQL(sqlbuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Set once the ad table is rebuilt, because the rebuilt table already has every column the
        // later ALTER steps would add, and adding one twice makes ALTER TABLE fail on a duplicate
        // column.
        boolean dropedTable = false;
        // Only the ad table is dropped, which loses its stored ads, and onCreate then recreates it
        // with the full current schema.
        if (oldVersion <= 5) { // recreate the ad table
            db.execSQL("DROP TABLE IF EXISTS " + AD_TABLE);
            onCreate(db);
            dropedTable = true;
        }

        // The steps fall through: a version 6 database runs this step and the two below it, while
        // a version 8 database runs only the last one.
        if (oldVersion <= 6 && !dropedTable) { // add mime type
            db.execSQL(String.format(SQL_ADD_TEXT_COLUMN_FORMAT, AD_TABLE,
                    AdDatabaseColumns.MIME_TYPE));
        }

        if (oldVersion <= 7 && !dropedTable) { // add video ad, showInterval and timesLimit
            db.execSQL(String.format("ALTER TABLE %s ADD %s INT DEFAULT -1",
                    AD_TABLE, AdDatabaseColumns.VIDEO_AD));
            db.execSQL(String.format("ALTER TABLE %s ADD %s FLOAT", AD_TABLE,
                    AdDatabaseColumns.SHOW_INTERVAL));
            db.execSQL(String.format("ALTER TABLE %s ADD %s INT", AD_TABLE,
                    AdDatabaseColumns.LIMIT));
        }

        if (oldVersion <= 8 && !dropedTable) {
            db.execSQL(String.format("ALTER TABLE %s ADD %s LONG", AD_TABLE,
                    AdDatabaseColumns.LAST_SHOWN_DATE));
        }
    }

    /**
     * This empty override replaces SQLiteOpenHelper's default, which throws on downgrade; the
     * newer schema is kept as it is while the version number is lowered.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Column names of the ad table, also used by AdLogger as keys inside log JSON.
     */
    public static class AdDatabaseColumns {
        public static final String ID = "id";
        public static final String ADV_ID = "advId";
        public static final String START_TIME = "startTime";
        public static final String END_TIME = "endTime";
        public static final String MOD_TIME = "modTime";
        public static final String MINE_SRC = "mimeSrc";
        public static final String LINK = "link";
        public static final String ENTITY = "entity";
        public static final String ADV_TYPE = "advType";
        public static final String SHOWN = "shown";
        public static final String LAST_SHOWN_DATE = "last_shown_date";
        public static final String TITLE = "title";
        public static final String DESC = "desc";
        public static final String MONITOR_URL = "monitorUrl";
        public static final String MONITOR_CLICK_URL = "monitorClickUrl";
        public static final String LANDING_URL = "landingUrl";
        public static final String MONITOR_CLICK_URLS = "monitorClickUrls";
        public static final String MONITOR_IMPR_URLS = "monitorImprUrls";
        public static final String MIME_TYPE = "mimeType";
        public static final String WEIGHT = "weight";
        public static final String VIDEO_AD = "videoAd";
        public static final String SHOW_INTERVAL = "showInterval";
        public static final String LIMIT = "timesLimit";
    }

    public static class AdLogDatabaseColumns {
        public static final String CREATE_TIME = "createTime";
        public static final String JSON = "json";
    }
}
