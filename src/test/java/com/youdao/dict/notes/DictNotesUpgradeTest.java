package com.youdao.dict.notes;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youdao.dict.TestLoops;
import com.youdao.dict.common.wordbook.WordbookDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notes store of an older version (5: no tags, relations or practice book yet) whose user name
 * is still to be normalised is upgraded when the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DictNotesUpgradeTest {

    @After
    public void freshStores() throws Exception {
        TestLoops.freshNotesStores();
    }

    @Test
    public void anOldStoreWithAnOldStyleUserNameGetsThePracticeBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestLoops.freshNotesStores();
        app.deleteDatabase(DictNotesProvider.DATABASE_NAME);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                app.getDatabasePath(DictNotesProvider.DATABASE_NAME), null);
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,word TEXT,spell TEXT,detail TEXT,"
                + "created INTEGER,isdeleted INTEGER,phonetic TEXT,username TEXT);");
        db.execSQL("CREATE TABLE user (username TEXT PRIMARY KEY,password TEXT,time INTEGER);");
        db.execSQL("INSERT INTO user VALUES ('Foo', '', 1)");
        db.setVersion(5);
        db.close();

        Cursor practice = DictNotesProvider.getInstance().query(DictNotes.DictNotesColumns.NOTES_RAW_URI,
                null, "SELECT count(*) FROM practice", null, null);
        assertNotNull("the upgraded store has no practice book", practice);
        practice.close();
    }

    @Test
    public void anOldStoreThatHasItsGroupsAlreadyGetsThePracticeBookFromTheWordbook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase(WordbookDatabaseHelper.DATABASE_NAME);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                app.getDatabasePath(WordbookDatabaseHelper.DATABASE_NAME), null);
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,word TEXT,spell TEXT,detail TEXT,"
                + "created INTEGER,isdeleted INTEGER,phonetic TEXT,username TEXT);");
        db.execSQL("CREATE TABLE user (username TEXT PRIMARY KEY,password TEXT,time INTEGER);");
        db.execSQL("CREATE TABLE tags (tag TEXT PRIMARY KEY,username TEXT);");
        db.setVersion(5);
        db.close();

        SQLiteDatabase upgraded = new WordbookDatabaseHelper(app).getWritableDatabase();
        upgraded.rawQuery("SELECT count(*) FROM practice", null).close();
        upgraded.rawQuery("SELECT count(*) FROM note_tag_relations", null).close();
        upgraded.close();
    }
}
