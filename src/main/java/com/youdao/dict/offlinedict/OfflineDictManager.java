/*
 * Keeps the set of loaded offline dictionaries and serves loads, lookups and deletions on one
 * worker looper thread. The async methods post requests to DictBigDictQueryServer, which caches
 * them until its looper runs. The worker then calls loadAllOfflineDicts, loadDict, lookForWord or
 * deleteDict and posts a ResultMessage to mainHandler, which calls back the caller's
 * BigDictEventHandler. The list dicts is guarded by the instance monitor and is shared between the
 * worker and synchronous callers of the index-based getters. Each file is matched to a provider
 * row by path, name or id, and that row's isused column decides whether the next full scan opens
 * it.
 */
package com.youdao.dict.offlinedict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One manager serves the process through getInstance. destory clears that reference, so the next
 * getInstance builds a fresh manager with a new worker thread and an empty list.
 */
public class OfflineDictManager {

    /**
     * PATH is the directory under DictSetting.ROOT_DIR that loadAllOfflineDicts scans. VOICE_PATH
     * is where doPronounce writes mp3 files.
     */
    private static final String PATH = "offlinedict";
    private static final String VOICE_PATH = "offlinedictemp";
	/**
	 * These codes tag both the request sent to the worker and the reply sent back to mainHandler,
	 * so one switch value links the two.
	 */
	public static final int OFFLINE_DIC_LOADING_TOKEN = 0;
	public static final int OFFLINE_DICT_QUERY_TOKEN = 1;
	public static final int OFFLINE_DICT_DELETE_TOKEN = 2;
    private static final String TAG = "DictManager";
    /**
     * Values stored in the isused column. Only rows holding DICT_USAGE_USED are opened by a full
     * scan.
     */
    private static final int DICT_USAGE_UNUSED = 0;
    private static final int DICT_USAGE_USED = 1;        

    /**
     * Built at class initialisation, so the constructor's call to DictApplication.getInstance
     * needs the application object to exist by then.
     */
    private static OfflineDictManager instance = new OfflineDictManager();
    private ArrayList<DictParser> dicts = null;

    private Handler mainHandler = null;
    /**
     * Set true only after a full scan gets a directory listing. It gates both asyncQueryword
     * methods and makes the worker choose between a full scan and a single-file load.
     */
    private boolean isDictLoaded = false;
    /**
     * Makes destory act only once per manager.
     */
    private boolean isFinish = false;
    
    /**
     * Written under the msgCache lock once the worker's Handler exists. Senders read it under the
     * same lock to choose between caching and sending.
     */
    private boolean isThreadBegin = false;

    private Context mainContext = null;

    /**
     * Of the type constants, only OFFLINE_DICT_TYPE_VOICE is read here, to route a lookup to
     * playback. DELETE_SUCCESS and DELETE_FAILED are the strings deleteDict returns.
     */
    public static final int OFFLINE_DICT_SYNO = 194;
    public static final int OFFLINE_DICT_21_CENTURE = 2;
    public static final int OFFLINE_DICT_PHRASE = 5;
    public static final int OFFLINE_DICT_TYPE_VOICE = 3;
    public static final int DICT_NOT_FOUND = -1;
    public static final String DELETE_SUCCESS = "success";
    public static final String DELETE_FAILED = "failed";
    private DictBigDictQueryServer queryServer = null;

    /**
     * mainHandler must exist before the worker is built, because the worker keeps it for replies.
     * A no-argument Handler binds to the current thread's Looper, so the first construction must
     * happen on a thread that has one.
     */
    public OfflineDictManager() {
        dicts = new ArrayList<DictParser>();
        runMainHandler();
        queryServer = new DictBigDictQueryServer(mainHandler);
        // Requests sent before run() sets isThreadBegin are held in the worker's cache rather than
        // lost.
        queryServer.start();
        mainContext = DictApplication.getInstance().getApplicationContext();
    }

    private void runMainHandler() {
        // Runs on the constructing thread's looper and turns each worker reply into the matching
        // callback.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResultMessage result = (ResultMessage) msg.obj;
                //handler may be null
                if(result.getHandler() == null)
                    return;
                switch(msg.what) {
                case OFFLINE_DIC_LOADING_TOKEN:
                    result.getHandler().endLoadDict(msg.what);
                    break;
                // Query replies are delivered only through getQueryResult. endQuery is not called
                // anywhere in this class.
                case OFFLINE_DICT_QUERY_TOKEN:
                    if(result.getHandler() != null)
                        result.getHandler().getQueryResult(result.getReslut(), msg.what);
                    break;
                case OFFLINE_DICT_DELETE_TOKEN:
                    if(result.getHandler() != null)
                    result.getHandler().endDeleteDict(msg.what, result.getReslut());
                    break;
                default:
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * After destory has nulled instance, this call creates a new manager, starts a new worker and
     * loads nothing until a loading request arrives.
     */
    public static OfflineDictManager getInstance() {
        if (instance == null) {
            instance = new OfflineDictManager();
        }
        return instance;
    }

    /**
     * Quitting the looper drops any requests still queued on the worker. Every parser is then
     * destroyed and the list is cleared.
     */
    public void destory() {
        if(!isFinish) {
            isFinish = true;
            Log.d(TAG, "offline dict thread destory");
            if(queryServer != null) {
                queryServer.quit();
                queryServer = null;
            }
            unloadAllDict();
            instance = null;
        }
    }

    /**
     * Both query and dictName are null, so CreateAndSendMessage forwards this only while
     * isDictLoaded is false. After the first full scan the call does nothing, and beforeLoadDict
     * is not fired either.
     */
    public void asyncLoadDict(BigDictEventHandler callBack) {
        if(queryServer != null)
            queryServer.CreateAndSendMessage(OFFLINE_DIC_LOADING_TOKEN, null, null, 0, callBack);
    }

    /**
     * Before the first full scan finishes, the request is dropped with no callback at all.
     */
    public void asyncQuerywordInBigDict(String query, String dictName, int type, BigDictEventHandler callBack) {
        if(isDictLoaded)
            queryServer.CreateAndSendMessage(OFFLINE_DICT_QUERY_TOKEN, query, dictName, type, callBack);
    }

    /**
     * Sends the same message as asyncQuerywordInBigDict. The worker chooses playback from the
     * target dictionary's type, not from which method was called.
     */
    public void asyncQuerywordInVoiceDict(String query, String dictName, int type, BigDictEventHandler callBack) {
        if(isDictLoaded)
            queryServer.CreateAndSendMessage(OFFLINE_DICT_QUERY_TOKEN, query, dictName, type, callBack);
    }

    /**
     * The path travels in the dictName slot. If no full scan has run yet, the worker runs a full
     * scan instead and the path is not used.
     */
    public void asyncLoadOneDict(String dictPath, BigDictEventHandler callback) {
        queryServer.CreateAndSendMessage(OFFLINE_DIC_LOADING_TOKEN, null,
                dictPath, 0, callback);
    }

    /**
     * The status string from deleteDict reaches endDeleteDict. There is no before-callback for
     * deletion.
     */
    public void asyncDeleteOneDict(String dictName, BigDictEventHandler callback) {
        queryServer.CreateAndSendMessage(OFFLINE_DICT_DELETE_TOKEN, null, dictName, 0, callback);
    }

    /**
     * Index-based getters read positions in dicts, which a full scan orders by ascending
     * dictionary ID. Only the upper bound is checked, and an index past the end gives a default
     * value.
     */
    public synchronized String getDictName(int index) {
        return index >= dicts.size() ? null : dicts.get(index).getDictName();
    }

    public synchronized int getDictID(int index) {
        return index >= dicts.size() ? DICT_NOT_FOUND : dicts.get(index).getDictID();
    }

    /**
     * Returns the position of the first voice-type dictionary, or -1 if none is loaded.
     */
    public synchronized int getVoiceDict() {
        for(int i = 0; i < dicts.size(); i++) {
            if(dicts.get(i).getDictType() == OFFLINE_DICT_TYPE_VOICE)
                return i;
        }
        return -1;
    }

    /**
     * Finds the parser by ID, destroys it and removes it, then rewrites its row with isused set to
     * unused so later full scans skip it. If no parser has that ID, the database is left alone.
     */
    public synchronized void unloadDict(int dictID) {
        int index = findIndexByID(dictID);
        if(index != DICT_NOT_FOUND) {
            DictParser parser = dicts.get(index);
            parser.destory();
            dicts.remove(index);

            Cursor c = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null, "id=?",
                    new String[]{String.valueOf(dictID)}, null);
            if(c == null || c.getCount() == 0) {
                if (c != null) {
                    c.close();
                }
                return;
            }
            c.moveToFirst();
            // The first column is used as the _id key. cursorRowToContentValues copies the whole
            // row, so the update rewrites every column with only isused changed.
            int axisId = c.getInt(0);
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
            Log.d(TAG, "current values: " + values.toString());
            values.put("isused", DICT_USAGE_UNUSED);
            DictOfflineDictProvider.getInstance().update(OfflineDict.Dict.CONTENT_URI, values, "_id=" + axisId, null);
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Unloads any parser with this name, then deletes the row and the file at the stored path. The
     * result is DELETE_FAILED only when no row has this name, even if a loaded parser was removed.
     */
    public synchronized String deleteDict(String dictName) {
        String resultStatus;
        int index = findIndexByName(dictName);
        Log.d(TAG, "the dict " + dictName + " index is " + index);
        if(index != DICT_NOT_FOUND) {
            DictParser parser = dicts.get(index);
            parser.destory();
            dicts.remove(index);
        }

        Cursor c = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null, "name=?",
                new String[]{dictName}, null);
        if(c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            resultStatus = DELETE_FAILED;
        } else {
            c.moveToFirst();
            // Column 1 supplies the id used for the row deletion, and column 7 supplies the file
            // path. Both are read before the cursor is closed.
            int id = c.getInt(1);
            String dictPath = c.getString(7);
            c.close();
            DictOfflineDictProvider.getInstance().delete(OfflineDict.Dict.CONTENT_URI, "id=?", new String[]{String.valueOf(id)});
            File file = new File(dictPath);
            // The result of the file delete is ignored, so DELETE_SUCCESS is reported whenever the
            // row existed.
            if(file.exists())
                file.delete();   
            resultStatus = DELETE_SUCCESS;
        }
        return resultStatus;
    }

    public synchronized boolean isHTMLDict(int index) {
        return index >= dicts.size() ? false : dicts.get(index).isHTMLDict();
    }

    /**
     * An index past the end yields true here, unlike the other boolean getters, which yield false.
     */
    public synchronized boolean isFold(int index) {
        return index >= dicts.size() ? true : dicts.get(index).isFold();
    }
    
    public synchronized boolean isAppendToBasicTrans(int index) {
        return index >= dicts.size() ? false : dicts.get(index).isAppendToBasicTrans();
    }

    public synchronized int getDictLanguageID(int index) {
        return index >= dicts.size() ? DICT_NOT_FOUND : dicts.get(index).getLanguageID();
    }

    public synchronized boolean isLoadMoreMode(int index) {
        return index >= dicts.size() ? false : dicts.get(index).isLoadMoreMode();
    }

    public synchronized int getDictType(int index) {
        return index >= dicts.size() ? DICT_NOT_FOUND : dicts.get(index).getDictType();
    }

    /**
     * Counts database rows with down_status 2, the value loadfirstTime writes. It does not count
     * loaded parsers.
     */
    public int getDictCount() {
        int ret = 0;
        Cursor c = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null, "down_status=?", new String[]{String.valueOf(2)}, null);
        if(c != null) {
            ret = c.getCount();
            c.close();
        }
        return ret;
    }

    /**
     * Counts rows marked used. This can differ from getLoadedDictCount, for example after a failed
     * MD5 check or before any scan has run.
     */
    public int getActiveDictCount() {
        int ret = 0;
        Cursor c = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null, "isused=?", new String[]{String.valueOf(DICT_USAGE_USED)}, null);
        if(c != null) {
            ret = c.getCount();
            c.close();
        }
        return ret;
    }

    public synchronized int getLoadedDictCount() {
        return dicts.size();
    }

    /**
     * Called only from destory, and it does not touch isused in the database.
     */
    private synchronized void unloadAllDict() {
        for(int i = 0; i < dicts.size(); i++) {
            DictParser parser = dicts.get(i);
            parser.destory();
        }
        dicts.clear();
    }

    /**
     * Needs both an existing file and a row with this exact path. It marks the row used and
     * appends the parser at the end of the list, without an MD5 check and without re-sorting by
     * ID.
     */
    private void loadDict(String dictPath) {
        File file = new File(dictPath);
        if (file.isFile() == false) {
            Log.d(TAG, "the dict file: " + dictPath + "does not exist");
        } else {
            Cursor c = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null,
                    "path=?", new String[]{dictPath}, null);
            if (c == null || c.getCount() == 0) {
                if (c != null) {
                    c.close();
                }
                Log.d(TAG, "the dict file: " + dictPath + "does not have record in the database");
            } else {

                c.moveToFirst();
                int axisId = c.getInt(0);
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                c.close();
                values.put("isused", DICT_USAGE_USED);
                DictOfflineDictProvider.getInstance().update(OfflineDict.Dict.CONTENT_URI, values, "_id=" + axisId, null);
                DictParser parser = new DictParser(dictPath, file.getName());
                synchronized (this) {
                    dicts.add(parser);
                }
            }
        }
    }
    
   

	/**
	 * Creates only the last directory level if it is missing, and returns the path whether or not
	 * creation succeeded.
	 */
	public static String getCurrentDir(){
		File file = new File(DictSetting.ROOT_DIR + VOICE_PATH);
		if(!file.exists())
			file.mkdir();
		return DictSetting.ROOT_DIR + VOICE_PATH;
	    }
    //runs on the query thread, do not use handler in this function
    private void loadAllOfflineDicts() {
        // Example: a directory holds an unrecorded file A, a used file B with a matching MD5, and
        // a file C whose isused is 0. A is loaded through loadfirstTime, B is loaded here, and C
        // is skipped. The list is then sorted by ID.
        Log.d(TAG, "load all bigdict called!");
        File file = new File(DictSetting.ROOT_DIR + PATH);
        if (file.exists() == false) {
            Log.d(TAG, "mk dirs called!");
            file.mkdirs();
        }
        // listFiles returns null if the path is not a directory or reading fails. isDictLoaded
        // then stays false, so the next loading request scans again. An empty directory gives an
        // empty array and still marks loading as done.
        File[] files = file.listFiles();
        //now load the dicts, just loop the files in the dir
        if (files == null) {
            Log.d(TAG, "there is no dict under this dict!");
            isDictLoaded = false;
        } else {
            for(int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f != null && f.isFile()) {
                    String dictPath = f.getAbsolutePath();
                    // A file with no record is loaded and registered inside isDictNeedLoad, which
                    // then returns false so the file is not added twice. That new record holds no
                    // MD5, so later loads skip the check below.
                    if(isDictNeedLoad(dictPath)) {
                        String MD5 = getMD5FromDB(dictPath);
                        String fileMD5 = Util.getFileMD5(dictPath);
                        // On a mismatch, both the row and the file are removed, so neither is
                        // found by later scans.
                        if(MD5 == null || MD5.equals(fileMD5)) {
                            Log.d(TAG, "the dict : " + dictPath + " loaded! and MD5 = " + MD5
                                    + " filemd5 = " + fileMD5);
                            DictParser parser = new DictParser(f.getAbsolutePath(), f.getName());
                            synchronized (this) {
                                dicts.add(parser);
                            }
                        } else {
                            Log.d(TAG, "the dict : " + dictPath + " was broken, and i will delete the dict and MD5 = " + MD5
                                    + " filemd5 = " + fileMD5);
                            deleteDictRecord(dictPath);
                            f.delete();
                        }
                    } else {
                        Log.d(TAG, "the dict : " + dictPath + " is not in use");
                    }
                }
            }
            //selection sort by dict id
            synchronized (this) {
            // Worked example: IDs [5, 2, 194]. At i=0 the minimum is at 1, and the swap gives [2,
            // 5, 194]. At i=1 min stays at 1, and the self-swap changes nothing. Parsers added by
            // loadfirstTime during the scan are sorted too.
            for(int i = 0; i < dicts.size() - 1; i++) {
                int min = i;
                for(int j = i + 1; j < dicts.size(); j++){
                    if(dicts.get(j).getDictID() < dicts.get(min).getDictID())
                        min = j;
                }
                DictParser tmp = dicts.get(i);
                dicts.set(i, dicts.get(min));
                dicts.set(min, tmp);
            }
            }
            // Set only after a directory listing was obtained, even if no file was loaded.
            isDictLoaded = true;
        }
    }

    /**
     * Returns true only when a row for this path exists and its isused equals DICT_USAGE_USED. The
     * projection holds only isused, so column 0 is that value.
     */
    private boolean isDictNeedLoad(String dictPath) {
        Cursor c = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, new String[]{"isused"},
                        "path=?", new String[]{dictPath}, null);
        boolean needLoad;
        if(c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            loadfirstTime(dictPath);
            needLoad = false;
        } else {
            c.moveToFirst();
            int isUsed = c.getInt(0);
            if (c != null) {
                c.close();
            }
            if(isUsed == DICT_USAGE_USED)
                needLoad = true;
            else
                needLoad = false;
        }
        return needLoad;
    }
    
    /**
     * Reads column 8 of the full row as the stored MD5. The result is null when no row matches the
     * path.
     */
    private String getMD5FromDB(String dictPath) {
        String ret;
        Cursor c = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null,
                "path=?", new String[]{dictPath}, null);
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            ret = null;
        } else {
            c.moveToFirst();
            ret = c.getString(8);
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }
    
    /**
     * Removes every row whose path matches, not just the first one.
     */
    private void deleteDictRecord(String dictPath) {
        DictOfflineDictProvider.getInstance().delete(OfflineDict.Dict.CONTENT_URI, "path=?", new String[]{dictPath});
    }

    //first load of a dict without a record: loads it and writes its record to the database
    private void loadfirstTime(String dictPath){
        // The parser is built before the row because the row's id, name, type, num and size come
        // from it.
        File dict = new File(dictPath);
        DictParser parser = new DictParser(dict.getAbsolutePath(), dict.getName());
        synchronized (this) {
            dicts.add(parser);
        }
        Log.d(TAG, "begin insert data into database");
       ContentValues value = new ContentValues();
       value.put("id", parser.getDictID());
       value.put("name", parser.getDictName());
       value.put("type", parser.getDictType());
       value.put("num", parser.getDictNum());
       // isused is written as used, so the next full load loads this record again.
       value.put("down_status", 2);
       value.put("isused", DICT_USAGE_USED);
       value.put("path", dict.getAbsolutePath());
       value.put("size", parser.getDictSize());
       try {
           // If the insert fails, the parser stays loaded for this session. The next scan finds no
           // row and runs loadfirstTime again.
           DictOfflineDictProvider.getInstance().insert(OfflineDict.Dict.CONTENT_URI, value);
       } catch (SQLException e) {
           Log.d(TAG, "insert failed : " + e.toString());
       }
    }

    //synchronous query, can be called from outside
    public synchronized String syncQueryWord(int index, String word){
        // Runs on the caller's thread while holding the monitor. It waits while the worker is
        // inside lookForWord, deleteDict or a synchronized list update.
        String result = "";
        if(index >= dicts.size())
            return result;
        DictParser parser = dicts.get(index);
        result = parser.lookUpWords(word);
        return result;
    }

    public synchronized boolean syncHasTrans(int index, String word) {
        if(index >= dicts.size())
            return false;
        DictParser parser = dicts.get(index);
        return parser.hasTrans(word);
    }

    /**
     * An unknown name gives DICT_NOT_FOUND (-1), which the index overload turns into an empty
     * string.
     */
    private synchronized String lookForWord(String word, String dict) {
        return lookForWord(word, findIndexByName(dict));
    }

    /**
     * The first match wins. Callers hold the monitor, so the list cannot change during the loop.
     */
    private int findIndexByName(String name) {
        for(int i = 0; i < dicts.size(); i++) {
            if(dicts.get(i).getDictName().equals(name))
                return i;
        }
        return DICT_NOT_FOUND;
    }

    private int findIndexByID(int id) {
        for(int i = 0; i < dicts.size(); i++) {
            if(dicts.get(i).getDictID() == id)
                return i;
        }
        return DICT_NOT_FOUND;
    }

    /**
     * Voice dictionaries return null after playback, and other types return lookup text.
     * getQueryResult can therefore receive text, "" or null.
     */
    private synchronized String lookForWord(String word, int index) {
        String result = null;
        if(index >= dicts.size() || index < 0)
            return "";
        DictParser dict = dicts.get(index);
        if(dict.getDictType() == OFFLINE_DICT_TYPE_VOICE) {
        	doPronounce(word, dict);
        }
        else{
       	 result = dict.lookUpWords(word);
        }
	  return result;
    }
    
    /**
     * Falls back to pronounceWord when the dictionary has no audio, the target path leaves the
     * voice directory, or the write fails. The file name is the directory plus "/" plus the
     * trimmed word plus ".mp3", so " apple " becomes apple.mp3, and an existing file of that name
     * is overwritten.
     */
    private void doPronounce(String word, DictParser dict){
   	 byte[] stream = dict.lookUpWordforVoice(word);
        if (stream == null) {
       	 DictApplication.getInstance().pronounceWord(word);
        }
        else{
       	 String voiceDir = getCurrentDir();
       	 String fileName = voiceDir + "/" + word.trim() +".mp3";
       	 // A word such as "../x" resolves to ROOT_DIR/x, which lies outside the voice directory,
       	 // so playback falls back instead of writing there.
       	 if (!isInsideDir(new File(voiceDir), new File(fileName))) {
       	     DictApplication.getInstance().pronounceWord(word);
       	     return;
       	 }
       	 try {
       	    saveStreamToFile(stream, fileName);
       	} catch (IOException e) {
       	    Log.d(TAG, e.toString());
       	    DictApplication.getInstance().pronounceWord(word);
       	    return;
       	}
        DictApplication.getInstance().pronounceWordFormFile(fileName);
        }
   }
    /**
     * Canonical paths resolve ".." and symbolic links. Adding the separator keeps a sibling that
     * shares the prefix, such as offlinedictemp2, from matching, and the directory itself does not
     * match either. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            return false;
        }
    }

    /**
     * FileOutputStream creates the file or truncates an existing one. The stream is closed even
     * when the write throws, and the IOException still reaches the caller.
     */
    public static void saveStreamToFile(byte[] stream, String fileName) throws IOException{
		OutputStream output = new FileOutputStream(fileName);
		try {
			output.write(stream, 0, stream.length);
			output.flush();
		} finally {
			output.close();
		}
   }

    /**
     * Owns the worker looper. Every request that changes or reads dicts through the async API runs
     * on this thread, one at a time, in send order.
     */
    private class DictBigDictQueryServer extends Thread {

        /**
         * Created in run() on the worker's looper, null before that and after quit. mainHandler
         * receives the replies, and msgCache also serves as the lock for isThreadBegin.
         */
        private Handler handler = null;
        private Handler mainHandler = null;
        private ArrayList<Message> msgCache;

        public DictBigDictQueryServer(Handler handler) {
            this.mainHandler = handler;
            msgCache = new ArrayList<Message>();
        }

        //messages sent before the thread's looper is ready are cached and sent later
        public void CreateAndSendMessage(int state, String query, String dictName, int type, BigDictEventHandler handler) {
            // A request goes ahead if it names a word or a dictionary, or if no full scan has
            // happened yet. After loading, a request with both null is dropped silently. The
            // before-callback fires on the caller's thread before the message is queued.
            if(query != null || dictName != null || !isDictLoaded) {
                if(handler != null) {
                    switch(state) {
                    case OFFLINE_DIC_LOADING_TOKEN:
                        handler.beforeLoadDict(state);
                        break;
                    case OFFLINE_DICT_QUERY_TOKEN:
                        handler.beforeQuery(state);
                        break;
                    default:
                        break;
                    }
                }

                Message msg = new Message();
                msg.what = state;
                msg.obj = new QueryMessage(query, dictName, type, handler);

                // A message sent before the worker's looper exists waits in msgCache. It is sent
                // once the worker's looper is ready. Cached messages go out first,
                // so they keep their order.
                synchronized (msgCache) {
                if(!isThreadBegin) {
                    msgCache.add(msg);
                    Log.d("DictBigDictQueryServer", "the thread was not start, the msg will be cached");
                }else {

                    for(int i = 0; i < msgCache.size(); i++) {
                        this.handler.sendMessage(msgCache.get(i));
                        Log.d("DictBigDictQueryServer", "msg " + msgCache.get(i).what + "in the cache was send");
                    }
                    msgCache.clear();
                    Log.d("DictBigDictQueryServer", "send msg " + msg.what);
                    this.handler.sendMessage(msg);

                }
                }
            }
        }

        @Override
        public void run() {
            // prepare must come before the Handler is built, because a no-argument Handler binds
            // to the current thread's Looper.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    QueryMessage queryMsg = (QueryMessage) msg.obj;
                    String result = null;
                    boolean isKnownMessage = false;
                    switch (msg.what) {
                    // Before the first full scan, any loading request triggers a full scan even if
                    // it carries a path. After that, only a request with a path does anything.
                    // result stays null for loading.
                    case OFFLINE_DIC_LOADING_TOKEN:
                        if (!isDictLoaded) {
                            loadAllOfflineDicts();
                        } else {
                            String dictName = queryMsg.dictName;
                            if (dictName != null)
                                loadDict(dictName);
                        }
                        isKnownMessage = true;
                        break;
                    case OFFLINE_DICT_QUERY_TOKEN:
                        String word = queryMsg.queryWord;
                        String dict = queryMsg.dictName;
                        result = lookForWord(word, dict);
                        isKnownMessage = true;
                        break;
                    case OFFLINE_DICT_DELETE_TOKEN:
                        String dictName = queryMsg.dictName;
                        result = deleteDict(dictName);
                        isKnownMessage = true;
                        
                        break;
                    default:
                        super.handleMessage(msg);
                    }
                    if(isKnownMessage) {
                        // The reply carries the result, the request's type and the same callback,
                        // so the main thread calls back exactly the requester.
                        ResultMessage tmpMsg = new ResultMessage(result, queryMsg.getType(), queryMsg.handler);
                        Message newMsg = new Message();
                        newMsg.what = msg.what;
                        newMsg.obj = tmpMsg;
                        mainHandler.sendMessage(newMsg);
                    }
                }
            };
            // handler is assigned before isThreadBegin is set under the lock, so a sender that
            // sees true always finds a usable handler. Messages cached up to this point go out
            // first.
            synchronized (msgCache) {
                isThreadBegin = true;
                for (int i = 0; i < msgCache.size(); i++) {
                    handler.sendMessage(msgCache.get(i));
                }
                msgCache.clear();
            }
            // Blocks processing messages until quit() stops the looper.
            Looper.loop();
        }

        /**
         * Looper.quit discards messages still waiting, so those requests never produce a reply.
         * Senders seeing a null handler afterwards are not guarded.
         */
        public void quit() {
            if (handler != null) {
                handler.getLooper().quit();
                handler = null;
            }
        }
    }

    /**
     * Carries one request from the caller to the worker. For single-file loads, dictName holds a
     * file path, and the outer class reads the fields directly.
     */
    public static class QueryMessage {

        private String queryWord;
        private String dictName;
        private BigDictEventHandler handler;
        private int dictType;

        public QueryMessage(String word, String dictName, int dictType, BigDictEventHandler handler) {
            this.queryWord = word;
            this.handler = handler;
            this.dictName = dictName;
            this.dictType = dictType;
        }

        public String getQueryWord() {
            return queryWord;
        }

        public BigDictEventHandler getHandler() {
            return handler;
        }

        public int getType() {
            return dictType;
        }
    }

    /**
     * result holds lookup text, "" or null for queries, null for loads, or DELETE_SUCCESS or
     * DELETE_FAILED for deletions.
     */
    public static class ResultMessage {

        private String result;
        private BigDictEventHandler handler;
        private int dictType;

        public ResultMessage(String result, int type, BigDictEventHandler handler) {
            this.result = result;
            this.handler = handler;
            this.dictType = type;
        }

        public int getType() {
            return dictType;
        }

        public String getReslut() {
            return result;
        }

        public BigDictEventHandler getHandler() {
            return handler;
        }
    }

    /**
     * The before-methods run on the requesting thread inside CreateAndSendMessage. endLoadDict,
     * getQueryResult and endDeleteDict run on mainHandler's thread.
     */
    public interface BigDictEventHandler {

        void beforeLoadDict(int state);
        
        void endLoadDict(int state);

        void beforeQuery(int state);

        void endQuery(int state);

        void getQueryResult(String resault, int state);
        
        void endDeleteDict(int state, String resault);
    }
}
