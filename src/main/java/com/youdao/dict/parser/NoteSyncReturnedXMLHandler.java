/*
 * Applies a server's note-sync XML reply to the local word notes, as a SAX handler. startDocument
 * loads each local word's status from the sync database operator into wordStatus. startElement,
 * characters and endElement then walk a state machine through response, actionlist and action
 * elements, collecting each action's fields into a ContentValues. When an action closes, its type
 * and the word's local status decide whether those values are queued for insert, update or delete.
 * endDocument writes the three queues through DictNotesProvider, reports their sizes and closes
 * the log writer, and the getters then expose the max timestamps and error code read from the
 * reply.
 */
package com.youdao.dict.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.notes.DictNotes;
import com.youdao.dict.notes.DictNotesProvider;
import com.youdao.dict.statistics.Stats;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NoteSyncReturnedXMLHandler extends DefaultHandler {
    private static final String TAG = "NoteSyncReturnedXMLHandler";

    private static final String ERR_CODE = "errcode";
    private static final String ALTER_LIST = "actionlist";
    private static final String ALTER_NOTES = "action";
    private static final String ALTER_HISTORY = "response";
    private static final String ALTER_TYPE = "type";
    private static final String WORD = "word";
    private static final String PHONETIC = "phonetic";
    private static final String TRANS = "trans";
    private static final String TAGS = "tags";
    private static final String REM_STATUS = "progress";
    private static final String REM_MODIFY_TIME = "remModifyTime";
    private static final String SERVER_TIME_STAMP = "serverTimestamp";
    private static final String MODIFY_TIME = "addtime";
    private static final String MAX_SERVER_TIME_STAMP = "maxServerTimestamp";
    private static final String MAX_REMSERVER_TIME_STAMP = "maxRemServerTimestamp";

    private static final String REMSERVER_TIME_STAMP = "remServerTimestamp";
    private static final String OPERATION = "operation";

    private static final int READ_NONE = 0;
    private static final int READ_ALTERLIST = 1;
    private static final int READ_LIST_SERVER_TIME_STAMP = 2;
    private static final int READ_LIST_REM_SERVER_TIME_STAMP = 3;
    private static final int READ_ALTER = 4;
    private static final int READ_WORD = 5;
    private static final int READ_PHONETIC = 6;
    private static final int READ_TRANS = 7;
    private static final int READ_TAGS = 8;
    private static final int READ_MODIFYTIME = 9;
    private static final int READ_REM_STATUS = 10;
    private static final int READ_REM_MODIFY_TIME = 11;
    private static final int READ_ALTER_HISTORY = 12;
    private static final int REAM_ITEM_SERVER_TIME_STAMP = 13;
    private static final int READ_OPERATION = 14;
    private static final int READ_ERR_CODE = 15;

    /**
     * Current position in the reply; every state except READ_NONE, READ_ALTER_HISTORY,
     * READ_ALTERLIST and READ_ALTER means the text of one leaf element is being collected into sb.
     */
    int readingState;

    String type;
    String word, phonetic, trans, tags, conflict;
    String modifyTime, itemServerTimeStamp, remModifyTime;
    private String serverTimeStamp, remServerTimeStamp;
    private String errcode;
    int remStatus;

    private String userName;

    int elementCount; // total element count
    int wordCount;

    /**
     * Holds the text of the current leaf element; it is emptied whenever a child of response or of
     * action opens.
     */
    StringBuffer sb;
    /**
     * Collects the current action's columns; a new object is made only when a word element opens,
     * so an action's word must come before its other fields for them to share one object.
     */
    ContentValues value;

    private FileWriter fw;
    
    /*
     * following array lists keeps each kind of operation.
     * It is better to commit db operations in one transaction.
     */
    private ArrayList<ContentValues> addValues = null;
    private ArrayList<ContentValues> updateValues = null;
    private ArrayList<ContentValues> deleteValues = null;
    
    /*
     * to record the status of each word in local database
     */
    HashMap<String, Integer> wordStatus = new HashMap<String, Integer>();
    
    private DictNoteSyncServerDataBaseOperator dbOper;

    private Context ct;

    public NoteSyncReturnedXMLHandler(Context ct, String userName, DictNoteSyncServerDataBaseOperator dbOper) {
        this.ct = ct;
        this.userName = userName;
        this.dbOper = dbOper;
        // The writer is closed in endDocument's finally block whether or not the commit succeeds.
        fw = DictApplication.getInstance().getLogFileWrite("note.txt");
    }

    @Override
    public void startDocument() throws SAXException {
        readingState = READ_NONE;
        // These default to empty strings, which the getters return when the reply lacks those
        // elements.
        serverTimeStamp = "";
        remServerTimeStamp = "";
        errcode = "";
        sb = new StringBuffer();
        value = new ContentValues();
        addValues = new ArrayList<ContentValues>();
        updateValues = new ArrayList<ContentValues>();
        deleteValues = new ArrayList<ContentValues>();
        
        // Clears the per-action fields so nothing carries over from an earlier parse.
        initial();

        // Rebuilt from the database on every parse; when several rows share a word, the last row
        // read wins the map entry.
        wordStatus.clear();
        Cursor c = dbOper.queryOperationStatus();
        int count = 0;
        // On an empty cursor isAfterLast is already true, so the loop runs zero times and the map
        // stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int status = c.getInt(c.getColumnIndex("isdeleted"));
            int remSyncStatus = c.getInt(c.getColumnIndex("rem_sync_status"));
            // a live note whose rem sync status is 1 or 2 is tracked as status 3
            if (status == 0 && (remSyncStatus == 1 || remSyncStatus == 2)) {
                // For example isdeleted 0 with rem_sync_status 2 is stored as 3, a status that
                // neither the add nor the del branch in endElement acts on.
                status = 3;
            }
            
            wordStatus.put(c.getString(c.getColumnIndex("word")), status);
            
            count++;
            
            c.moveToNext();
        }
        c.close();

        elementCount = 0;
        wordCount = 0;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        elementCount++;
        switch (readingState) {
        case READ_NONE:
            // Tags outside a response element are ignored; only entering response starts the state
            // machine.
            if (localName.equals(ALTER_HISTORY)) {
                readingState = READ_ALTER_HISTORY;
            }
            break;
        case READ_ALTER_HISTORY:
            // Any child of response clears sb, even one that leaves the state unchanged.
            sb.setLength(0);
            if (localName.equals(MAX_SERVER_TIME_STAMP)) {
                readingState = READ_LIST_SERVER_TIME_STAMP;
            } else if (localName.equals(ALTER_LIST)) {
                readingState = READ_ALTERLIST;
            } else if (localName.equals(MAX_REMSERVER_TIME_STAMP)) {
                readingState = READ_LIST_REM_SERVER_TIME_STAMP;
            } else if (localName.equals(OPERATION)) {
                readingState = READ_OPERATION;
            } else if (localName.equals(ERR_CODE)) {
                readingState = READ_ERR_CODE;
            }
            break;
        case READ_ALTERLIST:
            if (localName.equals(ALTER_NOTES)) {
                readingState = READ_ALTER;
                // The type attribute picks the branch taken in endElement when this action closes.
                type = attributes.getValue(ALTER_TYPE);
                conflict = "false";
            }
            break;
        case READ_ALTER:
            sb.setLength(0);
            if (localName.equals(WORD)) {
                readingState = READ_WORD;
                // Replacing value here cuts the link to the object already queued for the previous
                // action, so later puts cannot change it.
                value = new ContentValues();
            } else if (localName.equals(PHONETIC)) {
                readingState = READ_PHONETIC;
            } else if (localName.equals(TRANS)) {
                readingState = READ_TRANS;
            } else if (localName.equals(MODIFY_TIME)) {
                readingState = READ_MODIFYTIME;
            } else if (localName.equals(TAGS)) {
                readingState = READ_TAGS;
            } else if (localName.equals(REM_STATUS)) {
                readingState = READ_REM_STATUS;
            } else if (localName.equals(REM_MODIFY_TIME)) {
                readingState = READ_REM_MODIFY_TIME;
            } else if (localName.equals(SERVER_TIME_STAMP)) {
                readingState = REAM_ITEM_SERVER_TIME_STAMP;
            }
            break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
		// Each leaf state returns to its parent on any closing tag, whatever its name, so leaf
		// elements must not have children of their own.
		switch (readingState) {
		case READ_ERR_CODE:
			readingState = READ_ALTER_HISTORY;
			errcode = sb.toString();
			break;

		case READ_ALTERLIST:
			readingState = READ_ALTER_HISTORY;
			break;
		case READ_LIST_SERVER_TIME_STAMP:
			readingState = READ_ALTER_HISTORY;
			serverTimeStamp = sb.toString();
			break;
		case READ_LIST_REM_SERVER_TIME_STAMP:
			readingState = READ_ALTER_HISTORY;
			remServerTimeStamp = sb.toString();
			break;
		case READ_OPERATION:
			readingState = READ_ALTER_HISTORY;
			break;
		case READ_ALTER_HISTORY:
			// Closing tags of unrecognised children of response leave the state unchanged; only
			// the closing response returns to READ_NONE.
			if (localName.equals(ALTER_HISTORY)) {
				readingState = READ_NONE;
			}
			break;
		case READ_ALTER:

			// Closing tags of unrecognised children of action also arrive here and are ignored
			// because they are not action.
			if (localName.equals(ALTER_NOTES)) {
				//there is word to add
				if (type.equals("add")){
					// a new word or a deleted word
					if (!TextUtils.isEmpty(word)) {
						// No local row means insert, status 0 or 2 means update of the existing
						// row, and statuses 1 and 3 queue nothing, so the local row is left as it
						// is.
						Integer newword = wordStatus.get(word);
						if (newword == null){
							// not found in locally, a brand new word
							addnote(false);
						}
						else if(newword.intValue() == 0){//find word in local 
							addnote(true);
						}else if (newword.intValue() == 2){
							addnote(true);
						}
					}
				} else if (type.equals("del")) {
					int id;
					// A word with no local row counts as status 0 and is still queued for delete;
					// statuses 2 and 3 are left alone.
					if(wordStatus.get(word) == null)
						id = 0;
					else
						id = wordStatus.get(word).intValue();
					
					if (id == 1 // any old notes
							|| id == 0) {// a new note in local
						deleteValues.add(value);
					}
				}
				// Returning to the list lets the next action open, and initial() empties word, so
				// an add action with no word element is skipped.
				readingState = READ_ALTERLIST;
				initial();
			}
			break;
		case READ_WORD:
			readingState = READ_ALTER;
			word = sb.toString();
			value.put("word", word);
			break;
		case READ_PHONETIC:
			readingState = READ_ALTER;
			// Square brackets are stripped: "[hai]" is stored as "hai".
			phonetic = sb.toString().replaceAll("\\u005B", "");
			phonetic = phonetic.replaceAll("]", "");
			value.put("phonetic", phonetic);
			break;
		case READ_TRANS:
			readingState = READ_ALTER;
			// Each double space becomes a separator: "n. a  v. b" is stored as "n. a | v. b" in
			// the detail column.
			trans = sb.toString().replaceAll("  ", " | ");
			value.put("detail", trans);
			break;
		case REAM_ITEM_SERVER_TIME_STAMP:
			readingState = READ_ALTER;
			itemServerTimeStamp = sb.toString();
			break;
		case READ_MODIFYTIME:
			readingState = READ_ALTER;
			modifyTime = sb.toString();
			// Ten digits or fewer is read as seconds and padded to milliseconds, so "1500000000"
			// is stored as "1500000000000"; longer values are stored unchanged.
			if(modifyTime.length() <= 10)
				value.put("created", modifyTime+"000");
			else 
				value.put("created", modifyTime);
			break;
		case READ_TAGS:
			tags = sb.toString();
			readingState = READ_ALTER;
			value.put("tag", tags);
			break;
		case READ_REM_STATUS:
			readingState = READ_ALTER;
			// parseInt throws NumberFormatException on empty or non-numeric text, which propagates
			// out of the handler, so endDocument and its commit never run.
			remStatus = Integer.parseInt(sb.toString());
			value.put("rem_status", remStatus);
			break;
		case READ_REM_MODIFY_TIME:
			readingState = READ_ALTER;
			remModifyTime = sb.toString();
			long milliSeconds = System.currentTimeMillis();
			// Counts seconds back from now: a value of 60 gives rem_time equal to the current
			// milliseconds minus 60000; parseLong fails on empty text just like parseInt above.
			milliSeconds -= Long.parseLong(remModifyTime) * 1000;// remModifyTime is in seconds
			value.put("rem_time", String.valueOf(milliSeconds));
			break;
		}
		
		
	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is kept only in leaf states, so whitespace between structural tags is dropped; SAX
        // may deliver one element's text over several calls, so it is appended rather than
        // assigned.
        switch (readingState) {
        case READ_LIST_SERVER_TIME_STAMP:
        case READ_LIST_REM_SERVER_TIME_STAMP:
        case READ_WORD:
        case REAM_ITEM_SERVER_TIME_STAMP:
        case READ_PHONETIC:
        case READ_TRANS:
        case READ_TAGS:
        case READ_MODIFYTIME:
        case READ_REM_STATUS:
        case READ_REM_MODIFY_TIME:
        case READ_OPERATION:
        case READ_ERR_CODE:
            sb.append(ch, start, length);
            break;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        try {
        // Writes happen in the order insert, update, delete; a failing step throws SQLException,
        // which skips the later steps, the statistics and checkDefault, while the finally block
        // still closes the writer.
        commitAdd();
        
        // report statistic
        StringBuffer des = new StringBuffer();
        // Sizes are read before the clears below, so the event reports this document's queue
        // lengths.
        des.append("insert:").append(addValues.size()).append("\n");
        des.append("update:").append(updateValues.size()).append("\n");
        des.append("delete:").append(deleteValues.size()).append("\n");
        Stats.doEventStatistics("wordbook", "sync_update", null, null, des.toString(), null);
        
        addValues.clear();
        updateValues.clear();
        deleteValues.clear();
        
        super.endDocument();
        } finally {
        try {
            if (fw != null) {
                fw.close();
            }
        } catch (IOException e) {
            // do nothing
        }
        }
        
        // Reached only after a successful commit, because an exception from commitAdd leaves the
        // method once the finally block has run.
        WordbookDataStore.getInstance().checkDefault();
    }

    /*
     * queues the current note for insert or update
     */
    private void addnote(boolean isUpdate) {
        // Every queued note carries the user name; inserts start with rem_sync_status 3, while
        // updates leave that column out of the values unless the branch below sets it to 4.
        value.put("username", userName);

        // calculate rem_sync_status
        if (!isUpdate) {
            value.put("rem_sync_status", 3);
        }

        // a new note under the daily limit is marked as read
        int status = -1;
        // status stays -1 when the action had no progress element, which keeps the limit branch
        // from running.
        Integer i = value.getAsInteger("rem_status");
        if (i != null)
            status = i.intValue();
        if(status == 0 && DictApplication.getInstance().isUnderDaliyLimit()) {
            status = 1;
            // Each promoted note bumps the app-wide counter before the next note in this reply
            // calls isUnderDaliyLimit.
            DictApplication.getInstance().increaseAddNewNoteCount();
            value.put("rem_status", status);
            value.put("rem_sync_status", 4);
        }
        
        if (isUpdate){
            updateValues.add(value);
        }
        else {
            addValues.add(value);
        }
    }
    
    private void commitAdd() {
        // bulk db operations
        if (addValues.size() > 0) {
            // A result of -1 means the provider reported failure; the list is cleared and
            // SQLException, which is unchecked, propagates out of endDocument.
            if (DictNotesProvider.getInstance().bulkInsert(DictNotes.DictNotesColumns.CONTENT_URI, addValues.toArray(new ContentValues[0])) == -1) {
                addValues.clear();
                throw new SQLException("insert opeartion failed!");
            }
        }
        if (updateValues.size() > 0) {
            if (DictNotesProvider.getInstance().bulkUpdate(DictNotes.DictNotesColumns.CONTENT_URI, updateValues.toArray(new ContentValues[0])) == -1) {
                updateValues.clear();
                throw new SQLException("update opeartion failed!");
            }
        }
        if (deleteValues.size() > 0) {
            if (DictNotesProvider.getInstance().bulkDelete(DictNotes.DictNotesColumns.CONTENT_URI, deleteValues.toArray(new ContentValues[0])) == -1) {
                deleteValues.clear();
                throw new SQLException("delete opeartion failed!");
            }
        }
    }

    /**
     * Text of the last maxServerTimestamp element inside response, or an empty string when the
     * reply had none.
     */
    public String getServerTimeStamp() {
        return serverTimeStamp;
    }

    public String getRemServerTimeStamp() {
        return remServerTimeStamp;
    }

    /**
     * Empty string unless an errcode element appeared inside response.
     */
    public String getErrCode() {
        return errcode;
    }

    /**
     * Called at document start and after each action closes, so one action's word and other fields
     * never carry into the next.
     */
    void initial() {
        type = "";
        word = "";
        conflict = "";
        tags = "";
        remStatus = -1;
        remModifyTime = "";
        modifyTime = "";
        itemServerTimeStamp = "";
    }
}
