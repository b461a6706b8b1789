/*
 * Builds the XML body of a words sync request in a StringBuilder. The constructor writes the
 * header, with operation "update" for REQUEST_TYPE_REFRESH_TOKEN and "commit" otherwise; the
 * insert methods append one action element per word; toString appends the closing tags and returns
 * the text. The cursor-driven methods turn rows from the DictNoteSyncServerDataBaseOperator
 * queries into add, delete or rem actions, choosing the element variant from each row's rem status
 * and rem sync status. The overloads without a count walk the whole cursor from its first row and
 * close it. Those with a count continue from the cursor's current position, stop after that many
 * rows and leave the cursor open. In refresh mode the plain add and delete actions are dropped,
 * while the variants carrying rem info are still written.
 */
package com.youdao.dict.notes;

import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.notes.DictNotes.DictNotesColumns;
import com.youdao.dict.notes.DictNotes.DictNotesState;

public class DictNoteSyncServerRequest {

	/**
	 * Selects the "update" operation in the header, and makes insertAddAction and
	 * insertDeleteAction write nothing.
	 */
	public static final int REQUEST_TYPE_REFRESH_TOKEN = 0;
	public static final int REQUEST_TYPE_MODIFY_TOKEN = 1;

	/**
	 * Filled with the operation and the two timestamps; the actionlist element stays open until
	 * toString.
	 */
	private static final String REQUEST_BEGIN_FORMAT = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><request><type>words</type><operation>%s</operation><maxLocalTimestamp>%s</maxLocalTimestamp><maxRemLocalTimestamp>%s</maxRemLocalTimestamp><actionlist>";
	/**
	 * The phonetic is wrapped in literal square brackets inside the CDATA, so "abc" is sent as
	 * [abc]; flag is fixed at 1.
	 */
	private static final String MODIFY_ADD_ACTION_FORMAT= "<action type=\"add\"><word><![CDATA[%s]]></word><wordInfo><phonetic><![CDATA[[%s]]]></phonetic><trans><![CDATA[%s]]></trans><tags><![CDATA[%s]]></tags><addtime>%s</addtime><flag>1</flag></wordInfo></action>";
	/**
	 * Same as the plain add action plus a remInfo block carrying the rem status as progress and
	 * the seconds since the last rem change.
	 */
	private static final String MODIFY_ADD_WITH_REM_ACTION_FORMAT= "<action type=\"add\"><word><![CDATA[%s]]></word><wordInfo><phonetic><![CDATA[[%s]]]></phonetic><trans><![CDATA[%s]]></trans><tags><![CDATA[%s]]></tags><addtime>%s</addtime><flag>1</flag></wordInfo><remInfo><progress><![CDATA[%d]]></progress><remModifyTime><![CDATA[%s]]></remModifyTime></remInfo></action>";
	/**
	 * An add action carrying progress -1, written for a row whose rem sync status is 2.
	 */
	private static final String MODIFY_DELETE_REM_INFO_ACTION_FORMAT = "<action type=\"add\"><remLocalTimestamp>%s</remLocalTimestamp><word><![CDATA[%s]]></word><remInfo><progress>-1</progress></remInfo></action>";
	private static final String MODIFY_DELETE_ACTION_WITH_REM_INFO_FORMAT = "<action type=\"del\"><localTimestamp>%s</localTimestamp><remLocalTimestamp>%s</remLocalTimestamp><word><![CDATA[%s]]></word></action>";
	private static final String MODIFY_DELETE_ACTION_FORMAT = "<action type=\"del\"><localTimestamp>%s</localTimestamp><word><![CDATA[%s]]></word></action>";
	private static final String FAKE_REMOVE_ACTION_FORMAT = "<action type=\"del\"><localTimestamp>%s</localTimestamp><word><![CDATA[y1o0u0d8a4o]]></word></action>";

	private static final String REQUEST_END = "</actionlist></request>";
	/**
	 * Accumulates the request text; every insert method appends to it, and toString closes it.
	 */
	private StringBuilder buffer;
	private String lastSyncTime = null;
	private String lastRemSyncTime=null;
	private int requestType = 0;

	/**
	 * lastSyncTime must not be null because it is compared with "0". When
	 * DictApplication.isFirstTime reports true for "is_first_sync" and lastSyncTime is not "0",
	 * both timestamps are replaced by "1" before the header is written, so a value such as "12345"
	 * is sent as "1".
	 */
	public DictNoteSyncServerRequest(String lastSyncTime, String remServerTimeStamp, int type) {
		this.lastSyncTime = lastSyncTime;
		lastRemSyncTime = remServerTimeStamp;
		requestType = type;
		buffer = new StringBuilder();
		// on the first sync, request from timestamp 1
		if (DictApplication.isFirstTime("is_first_sync",DictApplication.getInstance().getBaseContext()) && !lastSyncTime.equals("0")) {
			this.lastSyncTime = "1";
			this.lastRemSyncTime = "1";
		}

		// The header is written here, so the timestamp fields must be final before this point;
		// later delete actions reuse the same fields.
		buffer.append(getBeginString(
				type == REQUEST_TYPE_REFRESH_TOKEN ? "update" : "commit"));

	}

	private String getAddActionString(String word, String phonetic,
			String trans, String tag, String modifytime) {
		String add = String.format(MODIFY_ADD_ACTION_FORMAT,
				word, phonetic, trans, tag, modifytime);
		return add;
	}
	
	private String getDeleteRemActionString(String word) {
		String delete = String.format(
                    MODIFY_DELETE_REM_INFO_ACTION_FORMAT,
                    lastRemSyncTime,
                    word
                );
		return delete;
	}

	private String getBeginString(String type) {
		String delete = String.format(REQUEST_BEGIN_FORMAT,
                type,
                lastSyncTime,
                lastRemSyncTime
                );
		return delete;
	}

	private String getDeleteActionWithRemInfoString(String word) {
		String delete = String.format(MODIFY_DELETE_ACTION_WITH_REM_INFO_FORMAT,lastSyncTime, lastRemSyncTime,word);
		return delete;
	}	
	private String getDeleteActionString(String word) {
		String delete = String.format(MODIFY_DELETE_ACTION_FORMAT,lastSyncTime,word);
		return delete;
	}
	
	private String getFakeRemoveString() {
		String delete = String.format(FAKE_REMOVE_ACTION_FORMAT,lastSyncTime);
		return delete;
	}
	
	public void insertAddAction(String word, String phonetic,
			String trans, String tag, String modifytime) {
		if (requestType != REQUEST_TYPE_REFRESH_TOKEN) {			
			buffer.append(getAddActionString(word, phonetic, trans, tag, modifytime));
		}
	}
	
	/**
	 * Writes the action even for refresh requests, unlike insertAddAction; rem_status is formatted
	 * with %d.
	 */
	public void insertAddActionWithRemInfo(String word, String phonetic,
                                           String trans, String tag, String modifytime,
                                           int rem_status, String rem_last_modified_time) {
		
        String add = String.format(
                        MODIFY_ADD_WITH_REM_ACTION_FORMAT,
                        word, phonetic, trans, tag,
                        modifytime, rem_status, rem_last_modified_time
                     );
		buffer.append(add);
	}
	
	private void insertDeleteRemAction(String word) {
		buffer.append(getDeleteRemActionString(word));
	}
	
	/**
	 * Does nothing for refresh requests, while insertDeleteActionWithRemInfo has no such check.
	 */
	public void insertDeleteAction(String word) {
		if(requestType != REQUEST_TYPE_REFRESH_TOKEN )
			buffer.append(getDeleteActionString(word));
	}
	
	public void insertDeleteActionWithRemInfo(String word) {		
			buffer.append(getDeleteActionWithRemInfoString(word));
	}

	/**
	 * Starts at the first row and emits a delete with both timestamps when rem_status is not -1,
	 * or a plain delete otherwise. The cursor is closed in finally even if a read throws. The
	 * cursor needs rem_status and word columns, as projected by queryWordsNeedToDelete.
	 */
	public void insertDeleteActionsByCusor(Cursor cursor) {
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int remStatus = cursor
							.getInt(cursor
									.getColumnIndex(DictNotesColumns.NOTE_REM_STATUS));
					String word = cursor.getString(cursor
							.getColumnIndex(DictNotesColumns.WORD));
					if (remStatus != -1) {
						insertDeleteActionWithRemInfo(word);
					} else {
						insertDeleteAction(word);
					}

					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	
	/**
	 * Batch form: the caller positions the cursor on a row before the first call and closes it
	 * afterwards. Each call handles at most incSynCount rows from there; for example, 25 rows with
	 * a count of 10 take three calls (10, 10, 5), after which isAfterLast is true.
	 */
	public void insertDeleteActionsByCusor(Cursor cursor,int incSynCount) {
		if (cursor != null && cursor.getCount() > 0) {
			int count =0; 
			while (!cursor.isAfterLast() && count < incSynCount) {
				int remStatus = cursor.getInt(cursor
						.getColumnIndex(DictNotesColumns.NOTE_REM_STATUS));
				String word = cursor.getString(cursor
						.getColumnIndex(DictNotesColumns.WORD));

				if (remStatus != -1) {
					insertDeleteActionWithRemInfo(word);
				} else {
					insertDeleteAction(word);
				}

				cursor.moveToNext();
				count++; 
			}
		}
	}
	
	
	/**
	 * Passes every row through the private insertAddAction and then closes the cursor, so the
	 * cursor needs every column that method reads, as queryWordsNeedToAdd returns.
	 */
	public void insertAddActionsByCursor(Cursor cursor) {
		try {

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					insertAddAction(cursor);

					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

    /**
     * Same batching contract as the counted delete overload: it starts at the current row, stops
     * after maxCount rows and leaves the cursor open.
     */
    public void insertAddActionsByCursor(Cursor cursor,int maxCount) {
				if (cursor != null && cursor.getCount() > 0) {
					int count = 0;
					while (!cursor.isAfterLast()  && count < maxCount) {
						insertAddAction(cursor);
						cursor.moveToNext();
						count ++;
					}
				}
	}
	
	/**
	 * Only rows whose isdeleted is NONE produce anything. Rem sync status 2 yields a progress -1
	 * action, and 1 or 4 yields a full add action with rem info. Any other status, or a row still
	 * pending add or delete, is skipped.
	 */
	public void insertRemActionsByCursor(Cursor c) {

		try {
			if (c != null && c.getCount() > 0) {

				c.moveToFirst();
				while (!c.isAfterLast()) {
					int sync_status = c.getInt(c
							.getColumnIndex(DictNotesColumns.NOTE_REM_SYNC_STATUS));
					int note_sync_status = c.getInt(c
							.getColumnIndex(DictNotesColumns.IS_DELETED));
					String word = c.getString(c
							.getColumnIndex(DictNotesColumns.WORD));
                    //remSyncStatus is deleted
					if(sync_status == 2 && note_sync_status == DictNotesState.NONE) {
						insertDeleteRemAction(word);
					}
                    //remSyncStatus is Modify or Add
					if((sync_status == 1 ||
                            sync_status == 4)
                            && note_sync_status == DictNotesState.NONE){
						insertAddAction(c);
					}

					c.moveToNext();
				}
			}
		} finally {
            if (c != null && !c.isClosed()) c.close();;
		}
	}

    /**
     * Rows skipped by the status checks still count toward maxCount, so a batch can produce fewer
     * than maxCount actions.
     */
    public void insertRemActionsByCursor(Cursor c,int maxCount) {

                if (c != null && c.getCount() > 0) {
                    int count = 0;
                    while (!c.isAfterLast() && count < maxCount) {
                        int sync_status = c.getInt(c
                                .getColumnIndex(DictNotesColumns.NOTE_REM_SYNC_STATUS));
                        int note_sync_status = c.getInt(c
                                .getColumnIndex(DictNotesColumns.IS_DELETED));
                        String word = c.getString(c
                                .getColumnIndex(DictNotesColumns.WORD));
                        //remSyncStatus is deleted
                        if (sync_status == 2 && note_sync_status == DictNotesState.NONE) {
                            insertDeleteRemAction(word);
                        }
                        //remSyncStatus is Modify or Add
                        if ((sync_status == 1 ||
                                sync_status == 4)
                                && note_sync_status == DictNotesState.NONE) {
                            insertAddAction(c);
                        }

                        c.moveToNext();
                        count++;
                    }
                }

	}


	@Override
	public String toString () {
		if (requestType == REQUEST_TYPE_REFRESH_TOKEN){
		}
		// Appends the closing tags to the shared buffer itself, so this belongs after the last
		// insert call; each further call appends them again.
		buffer.append(REQUEST_END);
		return buffer.toString();
	}

	/**
	 * Builds one add action from the current row. It reads created, rem sync status, rem_status,
	 * rem_time, username, word, phonetic and detail, and fetches the tag for that word and user
	 * from ReviewPlanDataBaseOperator.
	 */
	private void insertAddAction(Cursor cursor) {
		long createtime = cursor.getLong(cursor
				.getColumnIndex(DictNotesColumns.CREATED_DATE));
		String modifytime = String.valueOf(createtime);
		// Keeps the first 10 digits of the created value, so 1234567890123 becomes "1234567890";
		// shorter values pass unchanged.
		if (modifytime.length() > 10)
            modifytime = modifytime.substring(0, 10);
        //mark status for is added or modified
        int remSyncStatus = cursor.getInt(cursor.getColumnIndex(DictNotesColumns.NOTE_REM_SYNC_STATUS));
        int remStatus = cursor.getInt(cursor
                .getColumnIndex(DictNotesColumns.NOTE_REM_STATUS));
        String remTime = cursor.getString(cursor.getColumnIndex(DictNotesColumns.NOTE_REM_TIME));

		String user = cursor.getString(cursor
				.getColumnIndex(DictNotesColumns.USER_NAME));

		String word = cursor.getString(cursor
				.getColumnIndex(DictNotesColumns.WORD));

		String tag = ReviewPlanDataBaseOperator.getInstance().getTagByUserAndWord(word,user);
				

		String phonetic = cursor.getString(cursor
				.getColumnIndex(DictNotesColumns.PHONETIC));
		String detail = cursor.getString(cursor
				.getColumnIndex(DictNotesColumns.DETAIL));
		if (detail != null) {
			// The pattern is a space, a pipe and a space, replaced by two spaces, so "n. a | v. b"
			// becomes "n. a  v. b"; a null detail is sent as an empty string.
			detail = detail.replaceAll(" \\u007C ", "  ");
		}else {
			detail = "";
		}

        // seconds elapsed since the last rem update
        Long time = 0L;
        // rem_time is parsed as a millisecond count, and a non-numeric value throws
        // NumberFormatException. With a current time of 50000 and rem_time 20000, (50000 - 20000)
        // / 1000 gives 30; an empty rem_time leaves 0, giving the current time in seconds.
        if(!TextUtils.isEmpty(remTime))
            time = Long.parseLong(cursor.getString(cursor.getColumnIndex(DictNotesColumns.NOTE_REM_TIME)));
        time = (System.currentTimeMillis()- time)/1000;

        // Rem info is attached only for rem sync status 1 or 4; other rows get the plain add
        // action, which refresh requests drop.
        if(remSyncStatus == 1 ||
                remSyncStatus == 4){
                    insertAddActionWithRemInfo(word, phonetic, detail, tag,
                    modifytime, remStatus, String.valueOf(time));
        } else {
                    insertAddAction(word, phonetic, detail, tag, modifytime);
        }
	}
}
