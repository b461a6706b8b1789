/*
 * Reads and rewrites the local notes, note-tag relation and user tables through the
 * DictNotesProvider singleton to prepare and finish a sync with the server. The query methods
 * return cursors of pending work (adds, deletes, rem status changes) that the caller owns and must
 * close, while the counting methods close their own cursors. A row belongs to the local account
 * when its username is "__DEFAULT__", null or empty, and several methods fold the null or empty
 * ones into "__DEFAULT__". resetOperationStatus clears the pending markers so local rows read as
 * synced; addWordsFromPreAccount, destroyAllNote and migrateDB rewrite or empty whole tables.
 */
package com.youdao.dict.notes;

import static com.youdao.dict.notes.DictNotes.DictNotesColumns.IS_DELETED;
import static com.youdao.dict.notes.DictNotes.DictNotesColumns.NOTE_REM_STATUS;
import static com.youdao.dict.notes.DictNotes.DictNotesColumns.NOTE_REM_SYNC_STATUS;
import static com.youdao.dict.notes.DictNotes.DictNotesColumns.USER_NAME;
import static com.youdao.dict.notes.DictNotes.DictNotesColumns.WORD;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.dict.notes.DictNotes.DictNotesColumns;
import com.youdao.dict.notes.DictNotes.DictNotesState;

//read and write db for sync server
public class DictNoteSyncServerDataBaseOperator {
	
	/**
	 * Returns all columns of rows in the ADD state owned by the local account, meaning username
	 * "__DEFAULT__", null or empty.
	 */
	public Cursor queryWordsNeedToAdd() {
		Cursor addnotes = DictNotesProvider.getInstance().query(
				DictNotesColumns.CONTENT_URI,
				null,
				DictNotesColumns.IS_DELETED + "=" + DictNotesState.ADD + " AND ("
						+ USER_NAME + "=? OR " + USER_NAME
						+ " is null OR " + USER_NAME + "=\"\")",
				new String[] { "__DEFAULT__" }, null);
		
		return addnotes;
	}
	// Remember status was changed
	public Cursor queryRemStatusChangedWords() {
		
		// Selects rows whose rem sync status is neither 0 nor 3, where 3 is the value
		// resetOperationStatus writes as synced; rows with a NULL status are left out too, since a
		// SQL comparison with NULL is never true.
		Cursor c = DictNotesProvider.getInstance().query(
				DictNotesColumns.CONTENT_URI,
				null,
				DictNotesColumns.NOTE_REM_SYNC_STATUS + "<>"
						+ 0 + " AND "
						+ DictNotesColumns.NOTE_REM_SYNC_STATUS + "<>"
						+ 3 + " AND ("
						+ USER_NAME + "=? OR " + USER_NAME
						+ " is null OR " + USER_NAME + "=\"\")", new String[] {
						 "__DEFAULT__" }, null);

		return c;
	}

	public Cursor queryOperationStatus() {

		// Only word, isdeleted and rem sync status are projected, so code that also needs created,
		// phonetic or detail must use another query.
		Cursor c = DictNotesProvider.getInstance().query(
				DictNotesColumns.CONTENT_URI,
				new String[] { WORD, IS_DELETED, NOTE_REM_SYNC_STATUS },
				USER_NAME + "=? OR " + USER_NAME
						+ " is null OR " + USER_NAME + "=\"\"",
				new String[] { "__DEFAULT__" }, null);
		return c;
	}
	
	
	/**
	 * The steps run in a fixed order. Deleted rows are purged first. Next, anonymous rows that
	 * repeat a word already under "__DEFAULT__" are removed, so that moving the rest to
	 * "__DEFAULT__" cannot leave two rows for one word. Only then are the pending markers cleared.
	 */
	public void resetOperationStatus() {
		// reset deleted item
		DictNotesProvider.getInstance().delete(DictNotesColumns.CONTENT_URI,
				IS_DELETED + " =?", new String[] { "1" });

		//clear the record which has duplicate word with current user
		String strSQL="select * from notes A where (username =\"\" OR username is Null) and exists( select * from notes B where username=? and A.word=B.word)";
		// The whole statement is passed as the selection for NOTES_RAW_URI; it finds rows with an
		// empty or null username whose word also exists under "__DEFAULT__".
		Cursor c = DictNotesProvider.getInstance().query(
				DictNotesColumns.NOTES_RAW_URI,
				null,
				strSQL,
				new String[] { "__DEFAULT__" }, null);
		
		String id;
		if (c!=null){
			// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
			// never runs.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Column 0 of select * is taken as the row id, which relies on _id being the
				// table's first column.
				id = String.valueOf(c.getInt(0));
				DictNotesProvider.getInstance().delete(DictNotesColumns.CONTENT_URI,
						DictNotesColumns._ID + "=?", new String[] { id });
				
				c.moveToNext();
			}
		}
		if (c!=null)c.close();

		// reset user items if they are changed by no login used
		ContentValues userValues = new ContentValues();
		userValues.put(USER_NAME, "__DEFAULT__");
		// Moves every remaining row with a null or empty username to the local account.
		DictNotesProvider.getInstance().update(DictNotesColumns.CONTENT_URI,
				userValues,USER_NAME + " is null OR "
				+ USER_NAME + "=\"\"", null);

		// reset operation status to synced
		ContentValues syncedValues = new ContentValues();
		syncedValues.put(IS_DELETED, 0);
		syncedValues.put(NOTE_REM_SYNC_STATUS, 3);
		// Sets isdeleted 0 and rem sync status 3 on local rows still marked added or deleted; for
		// example, a row with isdeleted 2 and rem sync status 1 ends as 0 and 3.
		DictNotesProvider.getInstance().update(
				DictNotesColumns.CONTENT_URI,syncedValues, IS_DELETED + "!=? AND "
				+ USER_NAME + "=? ",new String[] { "0", "__DEFAULT__"});
		
		// This second pass catches local rows whose isdeleted was already 0 but whose rem sync
		// status differs from 3; NULL statuses stay NULL because != does not match them.
		DictNotesProvider.getInstance().update(
				DictNotesColumns.CONTENT_URI,
				syncedValues,
				NOTE_REM_SYNC_STATUS + "!=?"  + "AND "
						+ USER_NAME + "=? ",new String[] { "3", "__DEFAULT__" });
	}

	public Cursor queryWordsNeedToDelete() {

		// Covers deleted rows of every user and projects just rem_status and word, the two columns
		// insertDeleteActionsByCusor reads.
		Cursor deletednotes = DictNotesProvider.getInstance().query(
				DictNotesColumns.CONTENT_URI,
				new String[] { NOTE_REM_STATUS, WORD },
				IS_DELETED + "="
						+ DictNotesState.DELETED
						, null,
				null);
		
		return deletednotes;
	}

	public Cursor queryUser() {
		// Returns the user-table row for "__DEFAULT__", which updateUser writes.
		Cursor user = DictNotesProvider.getInstance().query(
				DictNotes.DictNotesColumns.USER_URI, null,
				DictNotesColumns.USER_NAME + "=?",
				new String[] { "__DEFAULT__" }, null);
		return user;
	}

	/**
	 * Upserts the "__DEFAULT__" user row: it updates when queryUser finds a row and inserts one
	 * otherwise. The password column is always written as an empty string. Each timestamp is
	 * written only when non-empty, so an empty value leaves the stored one unchanged on update and
	 * absent on insert.
	 */
	public void updateUser(String pass, String lastSyncTime,
			String remLastSyncTime) {
		Cursor c = queryUser();
		ContentValues values = new ContentValues();
		values.put(DictNotes.DictNotesColumns.USER_NAME, "__DEFAULT__");
		values.put(DictNotes.DictNotesColumns.USER_PASSWORD, "");		
		if (!TextUtils.isEmpty(lastSyncTime)) {
			values.put(DictNotes.DictNotesColumns.USER_UPDATE_TIME, lastSyncTime);
		}
		if (!TextUtils.isEmpty(remLastSyncTime)) {
			values.put(DictNotes.DictNotesColumns.REM_UPDATE_TIME, remLastSyncTime);
		}
		if (c != null && c.getCount() > 0) {
			DictNotesProvider.getInstance().update(DictNotes.DictNotesColumns.USER_URI,
							values, DictNotesColumns.USER_NAME + "=?",
							new String[] { "__DEFAULT__" });
		} else {
			DictNotesProvider.getInstance().insert(DictNotes.DictNotesColumns.USER_URI, values);
		}

		if (c != null) {
			c.close();
		}
	}
	/**
	 * Counts pending operations in two separate queries and adds the results. A local row that is
	 * both added or deleted and has rem sync status 1, 2 or 4 counts twice; for example, one row
	 * with isdeleted 2 and rem sync status 4 gives 2.
	 */
	public int getNumberOfWordsUnSynced(){
		int num = 0; 
		//get number of operation 
		Cursor c = DictNotesProvider.getInstance().query(DictNotesColumns.CONTENT_URI,new String[] {DictNotesColumns.WORD},
				DictNotesColumns.IS_DELETED +"<>0 AND (" + DictNotesColumns.USER_NAME + "=? OR " + DictNotesColumns.USER_NAME + " is null OR " + DictNotesColumns.USER_NAME + "=\"\")",new String[] {"__DEFAULT__"},null);
		if (c != null){
			num = c.getCount();
			c.close();
		}
		
		//rem operation
		c= DictNotesProvider.getInstance().query(DictNotesColumns.CONTENT_URI,new String[] {DictNotesColumns.WORD},
		         "("+DictNotesColumns.NOTE_REM_SYNC_STATUS + "=? OR " + DictNotesColumns.NOTE_REM_SYNC_STATUS + "=? OR " + DictNotesColumns.NOTE_REM_SYNC_STATUS + "=? ) AND (" + DictNotesColumns.USER_NAME + "=? OR " + DictNotesColumns.USER_NAME + " is null OR " + DictNotesColumns.USER_NAME + "=\"\")",
		         new String[] {String.valueOf(1),
                 String.valueOf(4),
                 String.valueOf(2),
                 "__DEFAULT__"},null);
		
		if (c != null){
			num += c.getCount();
			c.close();
		}
		return num;
	}
	/**
	 * Counts ADD rows owned exactly by "__DEFAULT__" whose rem sync status is NULL; unlike
	 * getNumberOfWordsUnSynced, rows with a null or empty username are not included.
	 */
	public int getNumberOfWordsNew(){
		int num = 0; 
		//get number of NEW operation
		Cursor c = DictNotesProvider.getInstance().query(DictNotesColumns.CONTENT_URI,new String[] {DictNotesColumns.WORD},
				DictNotesColumns.IS_DELETED + "=" +  DictNotesState.ADD + " AND ( " + DictNotesColumns.USER_NAME + "=? ) " +  " AND ( " + DictNotesColumns.NOTE_REM_SYNC_STATUS + " is null ) ",new String[] {"__DEFAULT__"},null);
		if (c != null){
			num = c.getCount();
			c.close();
		}
	
		
		return num;
	}
	/**
	 * Counts rows with isdeleted 0 whose username is exactly "__DEFAULT__".
	 */
	public int getNumberOfWordsSynced(){
		int num = 0; 
		//get number of synced words
		Cursor c = DictNotesProvider.getInstance().query(DictNotesColumns.CONTENT_URI,new String[] {DictNotesColumns.WORD},
				DictNotesColumns.IS_DELETED + "=0" + " AND ( " + DictNotesColumns.USER_NAME + "=? )",new String[] {"__DEFAULT__"},null);
		if (c != null){
			num = c.getCount();
			c.close();
		}
		
		return num;
	}
	public boolean isNeedSecondSync(){
		// getCount is never negative, so this is true exactly when at least one pending operation
		// is counted.
		int  num = getNumberOfWordsUnSynced();  
		return num==0 ? false : true;
	}
	/**
	 * Hands every note and tag relation to "__DEFAULT__" and marks them for upload. Deleted rows
	 * are purged first; otherwise the next update would turn them into ADD rows.
	 */
	public void addWordsFromPreAccount() {
		
		ContentValues values = new ContentValues();
		// delete the deleted items
		DictNotesProvider.getInstance().delete(DictNotesColumns.CONTENT_URI,
				IS_DELETED + "=" + DictNotesState.DELETED,null);

		// change all to add
		values.put(USER_NAME, "__DEFAULT__");
		values.put(IS_DELETED, DictNotesState.ADD);
		DictNotesProvider.getInstance().update(DictNotesColumns.CONTENT_URI,values, null, new String[] {});

		values.clear();
		// Rows whose rem_status is -1 or NULL keep their rem sync status; all others get 4, a
		// value getNumberOfWordsUnSynced counts as pending.
		values.put(NOTE_REM_SYNC_STATUS, 4);
		DictNotesProvider.getInstance().update(DictNotesColumns.CONTENT_URI,values
				, NOTE_REM_STATUS + " <> ? ", new String[] { String
						.valueOf(-1) });

		values.clear();
		values.put(USER_NAME, "__DEFAULT__");
		DictNotesProvider.getInstance().update(DictNotesColumns.TAG_URI, values, null,
				new String[] {});
		// Clearing the user table also drops the stored timestamps, so the next updateUser call
		// inserts a fresh row.
		DictNotesProvider.getInstance().delete(DictNotes.DictNotesColumns.USER_URI,null,null);
		
	}
	
	public void destroyAllNote() {
		DictNotesProvider.getInstance().delete(DictNotes.DictNotesColumns.CONTENT_URI,null,null);
		DictNotesProvider.getInstance().delete(DictNotes.DictNotesColumns.TAG_URI,null,null);
		DictNotesProvider.getInstance().delete(DictNotes.DictNotesColumns.USER_URI,null,null);
		
	}
	
	/**
	 * Assigns every note and tag relation to "__DEFAULT__", clears the user table, and then
	 * removes duplicate words so that each word keeps only its row with the highest _id.
	 */
	public void migrateDB(){
		
		ContentValues values = new ContentValues();
		// change all to username: __DEFAULT__
		values.put(DictNotesColumns.USER_NAME, "__DEFAULT__");
		DictNotesProvider.getInstance().update(DictNotesColumns.CONTENT_URI,values, null, new String[] {});

		// change tag
		values.clear();
		values.put(DictNotesColumns.USER_NAME, "__DEFAULT__");
		DictNotesProvider.getInstance().update(DictNotesColumns.TAG_URI, values, null,
				new String[] {});
		
		//delete the user info
		DictNotesProvider.getInstance().delete(DictNotes.DictNotesColumns.USER_URI, null, new String[] {});
		
		//delete duplicate row in notes
		String qryWhere = "word in (select word from notes group by word having count(word) > 1) and _id not in (select max(_id) from  notes group by word having count(word)>1)";
		// For a word stored in rows with _id 3, 7 and 9, rows 3 and 7 match and are deleted.
		// Because every row now has the same user, duplicates left over from different former
		// users collapse too.
		DictNotesProvider.getInstance().delete(DictNotesColumns.CONTENT_URI,qryWhere, new String[]{});
		values.clear();
		
		
	}

	
}
