/*
 * Declares the contract of the notes content provider: its authority, the URIs of the notes, user,
 * note-tag relation and raw notes tables, their MIME types, sort orders, column names and the
 * isdeleted state values. DictNoteSyncServerDataBaseOperator and DictNoteSyncServerRequest build
 * their selections from these names, and parseNoteFromCursor maps one notes row to a
 * NoteStatusChecker.DictNote.
 */
package com.youdao.dict.notes;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.youdao.dict.review.NoteStatusChecker;

public class DictNotes {

	public static final String AUTHORITY = "com.youdao.provider.dict_notes";

	public static final class DictNotesColumns implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/notes");

		public static final Uri USER_URI = Uri.parse("content://" + AUTHORITY
				+ "/user");

		public static final Uri TAG_URI = Uri.parse("content://" + AUTHORITY
				+ "/note_tag_relations");

		public static final Uri NOTES_RAW_URI = Uri.parse("content://" + AUTHORITY
				+ "/rawnotes");
		/**
		 * The MIME type of #CONTENT_URI providing a directory of values.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.youdao.dict_note";

		/**
		 * The MIME type of a #CONTENT_URI.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.youdao.dict_note";
		/**
		 * The MIME type of rawnotes.
		 */
		public static final String NOTE_SRAW_TYPE = "vnd.android.cursor.item/vnd.youdao.raw_note";
		/**
		 * The MIME type of user info.
		 */
		public static final String USER_TYPE = "vnd.android.cursor.item/vnd.youdao.user";
		/**
		 * The default sort order for this table
		 */
		public static final String ORDER_BY_DATE = "created DESC";

		public static final String ORDER_BY_WORD = "word ASC";

		public static final String ORDER_BY_SPELL = "spell ASC";

		public static final String WORD = "word";

		public static final String DETAIL = "detail";

		public static final String SPELL = "spell";

		/**
		 * Holds a DictNotesState value: 0 NONE, 1 DELETED or 2 ADD. The sync code tests it against
		 * these constants and also against literal 0 and "1".
		 */
		public static final String IS_DELETED = "isdeleted";
		
		public static final String MOD_FLAG = "mflag";

		public static final String CREATED_DATE = "created";

		public static final String TAG_NAME = "tag";

		public static final String USER_NAME = "username";

		public static final String USER_PASSWORD = "password";

		public static final String PHONETIC = "phonetic";

		public static final String NOTE_REM_STATUS = "rem_status";

		public static final String NOTE_REM_TIME = "rem_time";

		public static final String NOTE_REM_SYNC_STATUS = "rem_sync_status";		
		public static final String USER_UPDATE_TIME = "time";
		/**
		 * Same column name as NOTE_REM_TIME; updateUser writes it to the user table, while
		 * parseNoteFromCursor reads it from a notes row.
		 */
		public static final String REM_UPDATE_TIME = "rem_time";
		
		public static final String OPERATION = "operation";
	}

	/**
	 * Values stored in isdeleted; queries embed them as SQL literals, so changing one changes
	 * which rows those queries match.
	 */
	public final static class DictNotesState {
		public static final int NONE = 0;
		public static final int DELETED = 1;
		public static final int ADD = 2;
		public static final int MOD = 3;
	}


	/**
	 * Reads the cursor's current row without moving it, so the caller positions the cursor first;
	 * returns null for a null or empty cursor. remTime is read as an int from the rem_time column.
	 */
	public static NoteStatusChecker.DictNote parseNoteFromCursor(Cursor c) {
		if (c != null && c.getCount() != 0) {
			NoteStatusChecker.DictNote note = new NoteStatusChecker.DictNote();
			note.word = c.getString(c.getColumnIndex(DictNotesColumns.WORD));
			note.detail = c.getString(c
					.getColumnIndex(DictNotesColumns.DETAIL));
			note.remStatus = c.getInt(c
					.getColumnIndex(DictNotesColumns.NOTE_REM_STATUS));
			note.remTime = c.getInt(c
					.getColumnIndex(DictNotesColumns.REM_UPDATE_TIME));
			note.remSyncStatus = c.getInt(c
					.getColumnIndex(DictNotesColumns.NOTE_REM_SYNC_STATUS));
			return note;
		}
		return null;

	}

}
