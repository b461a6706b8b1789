/*
 * Manages the app's downloaded offline dictionaries: it loads their files into an in-memory list
 * of parsers, keeps an offline dictionary database in step with the files on disk, and answers
 * definition, suggestion and pronunciation queries. A bundled XML list supplies each known
 * dictionary's metadata and expected MD5, which decides whether a file on disk is kept or deleted.
 * Load, query and delete requests from the UI go to a worker thread with its own Looper. Results
 * return to a main-thread Handler, which passes them to the caller's BigDictEventHandler. The
 * parser list is shared by both threads and is changed inside synchronized(this) blocks.
 */
package com.youdao.dict.queryserver.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.profile.Profile;
import com.youdao.dict.profile.ProfileEntry;
import com.youdao.dict.queryserver.DictResourceManager;
import com.youdao.dict.queryserver.OfflineQueryServer;
import com.youdao.dict.queryserver.offline.OfflineDict.Dict;
import com.youdao.dict.queryserver.offline.OnlineDictXmlHandler.YDOnlineDictEntity;
import com.youdao.dict.updator.UpdatableAssetsManager;
import com.youdao.localtransengine.TransEngine;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds the process-wide singleton; the parser list, the XML-derived metadata maps and the load
 * flags all live here and are shared by the worker thread and UI callers.
 */
public class OfflineDictManager implements OfflineQueryServer {
    /**
     * 离线辞典状态
     */
    public static final int OFFLINE_DIC_LOADING_TOKEN = 0;
    /**
     * Message "what" codes shared by the worker Handler and the main Handler; a result is posted
     * back under the same code as its request.
     */
    public static final int OFFLINE_DICT_QUERY_TOKEN = 1;
    public static final int OFFLINE_DICT_DELETE_TOKEN = 2;
    /**
     * Recognised by the main Handler but ignored there; the worker thread has no case for it.
     */
    private static final int OFFLINE_DICT_SYNC = 1000;

    /**
     * Result strings returned by load() and shown to callbacks; FAIL means at least one file
     * failed its MD5 check, EXCEPTION means loading threw.
     */
    public static final String LOAD_OFFLINE_DICT_FAIL = "check_md5_fail";
    public static final String LOAD_OFFLINE_DICT_SUCCEED = "check_md5_suceed";
    public static final String LOAD_OFFLINE_DICT_EXCEPTION = "load_offline_dict_error";
    public static final String DELETE_SUCCESS = "success";
    public static final String DELETE_FAILED = "failed";
    
    /**
     * Also used as the "no particular dictionary" id: a load request with this id and no word
     * loads every dictionary.
     */
    public static final int DICT_NOT_FOUND = -1;
    public static final String PRONOUNCE_FAILED = "pronounce_failed";
    public static final String PRONOUNCE_SUCCESS = "pronounce_success";
    
    /**
     * Created eagerly when the class initialises; destroy() clears it so that getInstance() builds
     * a fresh manager with a new worker thread.
     */
    private static OfflineDictManager instance = new OfflineDictManager();
    private static final String TAG = "DictManager";

    /**
     * Compared with DictParser.getDictType(); only OFFLINE_DICT_TYPE_VOICE is used as a type here,
     * to route queries to pronunciation.
     */
    public static final int OFFLINE_DICT_SYNO = 194;
    public static final int OFFLINE_DICT_COLLINS = 19;
    public static final int OFFLINE_DICT_PHRASE = 5;
    public static final int OFFLINE_DICT_TYPE_VOICE = 3;
    public static final int OFFLINE_DICT_21_CENTURE = 2;
    
    
    /**
     * PC包对应的ID
     */
    public static final int OFFLINE_DICT_ID_SYNO = 4;
    public static final int OFFLINE_DICT_ID_PHRASE = 5;
    public static final int OFFLINE_DICT_ID_21DICT = 2;
    public static final int OFFLINE_DICT_ID_EE = 7;
    public static final int OFFLINE_DICT_ID_HANYING = 8;
    public static final int OFFLINE_DICT_ID_HH = 9;
    public static final int OFFLINE_DICT_ID_VOICE_US = 11;
    public static final int OFFLINE_DICT_ID_VOICE_UK = 12;
    public static final int OFFLINE_DICT_ID_DELUXE_E2C = 13;
    public static final int OFFLINE_DICT_ID_DELUXE_C2E = 14;
    public static final int OFFLINE_DICT_ID_TRANS = 17;
    public static final int OFFLINE_DICT_ID_PATCH_E2C = 15;
    public static final int OFFLINE_DICT_ID_PATCH_C2E = 16;
    public static final int OFFLINE_DICT_ID_TIBET_CTC = 33;
    
    /**
     * Loaded parsers ordered by ascending priority; the index-based accessors below read positions
     * in this order, so every add is followed by a re-sort.
     */
    private ArrayList<DictParser> dicts = null;
    private static final String VOICE_PATH = "offlinedictemp";
    /**
     * Main-looper Handler that receives ResultMessage objects from the worker thread and calls the
     * matching callback.
     */
    private Handler mainHandler = null;

    /**
     * True once the offline directory has been listed, even if it held no usable files; it
     * switches load() from loading everything to loading one dictionary and makes the worker drop
     * repeated load-all requests.
     */
    private boolean isDictLoaded = false;
    private boolean isFinish = false;
    /**
     * Volatile because the worker thread sets it inside run() while callers read it in
     * CreateAndSendMessage.
     */
    private volatile boolean isThreadBegin = false;
    private Context mainContext = null;
    private DictBigDictQueryServer queryServer = null;

    /**
     * Entries from the bundled XML list keyed by dictionary id, excluding the offline translation
     * entry; used to look up each file's expected MD5.
     */
    private HashMap<Integer, YDOnlineDictEntity> dictSet = new HashMap<Integer, YDOnlineDictEntity>();
    /**
     * Second metadata map searched for MD5s and for the voice entry; its download fields are
     * updated by syncDictListDownInfo.
     */
    private HashMap<Integer, YDOnlineDictEntity> localDictSet = new HashMap<Integer, YDOnlineDictEntity>();
    /**
     * The XML entry whose id is OFFLINE_DICT_ID_TRANS; checkOfflineTrans reads its name and type,
     * so initDictList must run first.
     */
    private YDOnlineDictEntity offlineTrans = null;
    
    /**
     * Result of the most recent full load; checkOfflineDictUpdated reports true only when it
     * equals LOAD_OFFLINE_DICT_FAIL.
     */
    private  String check_md5_result =  null;
    
    /**
     * 离线辞典包路径
     * @return path string
     */
    public static String offlineDictPath() {
    	return DictSetting.rootDir() + "offlinedict/";
    }
    
    /**
     * 本地化ＣＴＣ词典目录
     * @return
     */
    public static String offlineLocalDictPath() {
    	return DictSetting.rootDir() + "localdict/";
    }

    /**
     * 离线翻译包路径
     * @return String
     */
    public static String offlineTransPath() {
    	return DictSetting.rootDir() + "offlinetrans/";
    }
    
    public static void sendSyncDictDownInfoMessage(ArrayList<YDOnlineDictEntity> dicts) {
    	
    }
    
    /**
     * Copies download status and position from the given entities into the cached ones with the
     * same id; the translation entity is updated only if the XML list has been read, and ids not
     * in localDictSet are ignored.
     */
    public void syncDictListDownInfo(ArrayList<YDOnlineDictEntity> dicts) {
    	for (YDOnlineDictEntity dict : dicts) {
    		if (dict.id == OFFLINE_DICT_ID_TRANS) {
    			// offline trans
    			if (this.offlineTrans != null) {
    				offlineTrans.down_status = dict.down_status;
    				offlineTrans.down_position = dict.down_position;
    			}
    		} else {
    			YDOnlineDictEntity localDict = localDictSet.get(dict.id);
    			if (localDict != null) {
    				localDict.down_status = dict.down_status;
    				localDict.down_position = dict.down_position;
    			}
    		}
    	}
    }
    
    /**
     * Only the Tibetan CTC id is checked; any other id returns false without touching the
     * database.
     */
    public boolean queryOfflineDictDownloaded(int dictId) {
    	boolean isDownloaded = false;
    	switch (dictId) {
    	case OfflineDictManager.OFFLINE_DICT_ID_TIBET_CTC:
    		// check db and files
    		Cursor c = DictOfflineDictProvider.getInstance().query(
    				Dict.CONTENT_URI, null, "id=?",
    				new String[] { String.valueOf(dictId) }, null);

    		// Walks every row with this id and stops at the first one whose file exists, passes
    		// the MD5 check and has status 2; each failing row has its record and file deleted, so
    		// stale entries are cleared as a side effect.
    		if (c != null && c.getCount() != 0) {
    			isDownloaded = false;
    			while (c.moveToNext()) {
    				// Column 9 is the status compared with 2 and column 7 is the stored file path,
    				// matching the down_status value written as 2 elsewhere for a finished
    				// download.
    				int status = c.getInt(9);
        			String path = c.getString(7);
        			File file = new File(path);
        			if (file.exists() && isMD5Valid(path) && status == 2) {
        				isDownloaded = true;
        				break;
        			} else {
        				// delete file and db
        				deleteDictRecord(path);
        				file.delete();
        				continue;
        			}
    			}
    			c.close();
    			c = null;
    			YLog.d(TAG, "queryOfflineDictDownloaded : isFilesValid = " + isDownloaded);
    		} else {
    			if (c != null) {
    				c.close();
    			}
    		}
    		break;
    	}
    	return isDownloaded;
    }

    /**
     * The directory counts as complete only when it has at least three entries and three of them
     * match exact name and byte-length pairs; a file with the right name but any other length is
     * not counted.
     */
    private boolean isZangHanLocalDictFilesValid(String path) {
    	boolean flag = false;
		File fileDir = new File(path);
		YLog.d(TAG, "fileDir = " + fileDir + ",size = " + fileDir.length());
		if (!fileDir.exists() || fileDir.list() == null || fileDir.list().length < 3) {
			flag = false;
		} else {
			int isFilesExist = 0;
			try {
				String[] files = fileDir.list();
				for (String fileName : files) {
					File file = new File(fileDir, fileName);
					if ("yddict.idx".equals(fileName) && 7379 == file.length()) {
						isFilesExist++;
					} else if ("4c3d2e1f.ydd".equals(fileName) && 2069435 == file.length()) {
						isFilesExist++;
					} else if ("1f2e3d4c.ydd".equals(fileName) && 1305979 == file.length()) {
						isFilesExist++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each matching name adds one, so the count reaches 3 only when all three expected
			// files are present with the listed sizes.
			flag = (isFilesExist < 3) ? false : true;
		}
		return flag;
    }
    
	/**
	 * Only ids 2 and 3 produce a path, and both resolve to the directory of the voice entry in
	 * localDictSet; any exception, such as a missing entry, leaves the result null.
	 */
	public String getOfflineLocalDictPath(int dictId) {
		String path = null;
		switch (dictId) {
		case OfflineDictManager.OFFLINE_DICT_21_CENTURE:
		case OfflineDictManager.OFFLINE_DICT_TYPE_VOICE:
			try {
				YDOnlineDictEntity entity = null;
				// An empty localDictSet is taken to mean nothing is initialised yet, so the full
				// load sequence runs here on the calling thread before the entry is read.
				if (localDictSet.size() == 0) {
					initDictList();
					check_md5_result = loadAllOfflineDicts();
					checkOfflineTrans();
					entity = localDictSet.get(OFFLINE_DICT_TYPE_VOICE);
					checkOfflineLocalDict(entity);
				} else {
					entity = localDictSet.get(OFFLINE_DICT_TYPE_VOICE);
				}
				// The directory name comes from the entry's file name through OfflineDictUtils and
				// is placed under offlineLocalDictPath().
				String fileDir = OfflineDictUtils
						.getOfflineLocalDictPrivateDir(entity.file);
				path = offlineLocalDictPath() + fileDir;
			} catch (Exception e) {
			}
			break;
		}
		return path;
	}
	
    /**
     * 构造函数
     */
    public OfflineDictManager() {
        // Builds the main Handler before the worker thread because the worker keeps a reference to
        // it for posting results.
        dicts=new ArrayList<DictParser>();
        mainContext = DictApplication.getInstance().getApplicationContext();
        runMainHandler();
        queryServer = new DictBigDictQueryServer(mainHandler);
        queryServer.start();
    }
    private void runMainHandler(){
        mainHandler = new Handler(mainContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every message this Handler gets is expected to carry a ResultMessage; messages
                // with a null callback are dropped without dispatch.
                ResultMessage resultMessage = (ResultMessage) msg.obj;
                if (resultMessage.getHandler() != null)
                    switch (msg.what) {
                        case OfflineDictManager.OFFLINE_DIC_LOADING_TOKEN:
                            resultMessage.getHandler().endLoadDict(msg.what,
                                    resultMessage.getReslut());
                            break;
                        case OFFLINE_DICT_QUERY_TOKEN:
                            if (resultMessage.getHandler() != null)
                                resultMessage.getHandler().getQueryResult(
                                        resultMessage.getReslut(), msg.what);
                            break;
                        case OFFLINE_DICT_DELETE_TOKEN:
                            if (resultMessage.getHandler() != null) {
                                resultMessage.getHandler().endDeleteDict(
                                        msg.what, resultMessage.getReslut());
                            }
                            break;
                        case OFFLINE_DICT_SYNC:
                        	break;
                        default:
                            super.handleMessage(msg);
                            break;
                    }
            }

        };
    }
    
    /**
     * Rebuilds the manager when destroy() has cleared the singleton; the check itself holds no
     * lock.
     */
    public static OfflineDictManager getInstance() {
        if (instance == null)
            instance = new OfflineDictManager();
        return instance;
    }

    /**
     * Use this method to destroy DictManager.
     */
    public void destroy() {
        // isFinish makes destroy run once per instance: it stops the worker Looper, frees every
        // parser and clears the singleton.
        if (!isFinish) {
            isFinish = true;
            if (queryServer != null) {
                queryServer.quit();
                queryServer = null;
            }
            unloadAllDict();
            instance = null;
        }
    }

    /**
     * 异步加载词典
     * 
     * @param callBack
     *            回调接口
     */
    public void asyncLoadDict(BigDictEventHandler callBack) {
        // Sends a load-all request (null word, DICT_NOT_FOUND id); CreateAndSendMessage drops it
        // once dictionaries are already loaded, and then no callback is called.
        if (queryServer != null)
            queryServer.CreateAndSendMessage(OFFLINE_DIC_LOADING_TOKEN, null, DICT_NOT_FOUND, callBack);
    }

    /**
     * 异步查发音
     * 
     * @param queryWord
     * @param callBack
     */
    public void asyncQuerywordInVoiceDict(String queryWord, int dictId,
            BigDictEventHandler callBack) {
        // Before dictionaries are loaded the request is dropped and the callback gets neither
        // beforeQuery nor a result.
        if (isDictLoaded) {
            queryServer
                    .CreateAndSendMessage(OFFLINE_DICT_QUERY_TOKEN, queryWord,dictId, callBack);
        }
    }

    /**
     * 异步加载词典
     * 
     * @param dictName
     * @param callback
     */
    public void asyncLoadOneDict(String dictName, int dictId,
            BigDictEventHandler callback){
        // Only the id reaches the worker; if nothing is loaded yet, load() ignores it and loads
        // every dictionary instead.
        queryServer.CreateAndSendMessage(OFFLINE_DIC_LOADING_TOKEN, null, dictId,
                callback);
    }
    
    /**
     * 异步删除词典
     * 
     * @param dictName
     * @param callback
     */
    public void asyncDeleteOneDict(String dictName, int dictId,
            BigDictEventHandler callback){
        // The worker runs deleteDict and the result string reaches the callback's endDeleteDict on
        // the main thread.
        queryServer.CreateAndSendMessage(OFFLINE_DICT_DELETE_TOKEN, null, dictId,
                callback);
    }
    /**
     * 判断词典是否包含某个单词
     * 
     * @param queryWord
     * @param dictId
     * @return True or false
     */
    public boolean findWord(String queryWord, int dictId) {
        // Only dictionaries already loaded into the parser list are searched; an unloaded id
        // returns false.
        int dictIndex = findIndexByID(dictId);
        if (dictIndex == -1) {
            return false;
        }
        DictParser dict = dicts.get(dictIndex);
        return dict.hasTrans(queryWord);
    }

    /**
     * 获取词典名
     * 
     * @param index
     * @return
     */
    public synchronized String getDictName(int index) {
        // Index positions follow priority order; an index past the end returns null instead of
        // throwing.
        if (index >= dicts.size())
            return null;
        DictParser dict = dicts.get(index);
        return dict.getDictName();
    }
    /**
     * 根据索引获取词典Id
     * 
     * @param index
     * @return
     */
    public synchronized int getDictID(int index) {
    	if (index >= dicts.size())
            return -1;
        DictParser dict = dicts.get(index);
        return dict.getDictID();
    }
    /**
     * 获取声音词典ID
     * 
     * @return
     */
    public int getVoiceDict() {
        // Returns the id of the first voice-type parser in priority order, or -1 when none is
        // loaded.
        for (int i = 0; i < dicts.size(); i++) {
            if (dicts.get(i).getDictType() == OFFLINE_DICT_TYPE_VOICE) {
                return dicts.get(i).getDictID();
            }
        }
        return -1;
    }
    /**
     * 获取美音辞典ID，未加载时返回-1
     * 
     * @return
     */
    public int getUSVoiceDict() {
    	// Returns the constant only if a loaded voice-type parser carries the US id, so -1 also
    	// covers "loaded under a different type".
    	for (int i = 0; i < dicts.size(); i++) {
            if (dicts.get(i).getDictType() == OFFLINE_DICT_TYPE_VOICE && dicts.get(i).getDictID() == OFFLINE_DICT_ID_VOICE_US) {
                return OFFLINE_DICT_ID_VOICE_US;
            }
        }
        return -1;
    }
    /**
     * 获取英音辞典ID，未加载时返回-1
     * 
     * @return
     */
    public int getUKVoiceDict() {
    	for (int i = 0; i < dicts.size(); i++) {
            if (dicts.get(i).getDictType() == OFFLINE_DICT_TYPE_VOICE && dicts.get(i).getDictID() == OFFLINE_DICT_ID_VOICE_UK) {
            	return OFFLINE_DICT_ID_VOICE_UK;
            }
        }
        return -1;
    }
    
    /**
     * 卸载特定词典
     */
    public synchronized void unloadDict(int dictId) {
    	// The translation package has no parser, so only the database flag changes for it; for
    	// other ids that are not loaded the method returns before touching the database.
    	if (dictId != OFFLINE_DICT_ID_TRANS) {
    		int dictIndex = findIndexByID(dictId);
            if (dictIndex == -1) {
                return;
            } else {
                DictParser dict = dicts.get(dictIndex);
                dict.destroy();
                dicts.remove(dictIndex);
            }
    	}
    	// Only the first matching row is updated: the whole row is copied into ContentValues,
    	// isused is set to 0, and the row is written back by its _id in column 0.
    	Cursor c = DictOfflineDictProvider.getInstance().query(
    			Dict.CONTENT_URI,
                null,
                "id=?",
                new String[] { String.valueOf(dictId) }, null);
    	 if (c != null && c.getCount() != 0) {
             c.moveToFirst();
             int rowIndex = c.getInt(0);
             ContentValues value = new ContentValues();
             DatabaseUtils.cursorRowToContentValues(c, value);
             value.put("isused", 0);
             DictOfflineDictProvider.getInstance().update(Dict.CONTENT_URI, value,
            		 	"_id=" + rowIndex, null);
             c.close();
         } else {
             if (c != null)
                 c.close();
         }
    }
    /**
     * 删除词典
     * 
     * @param dictId
     * @return DELETE_SUCCESS or DELETE_FAILED
     */
    public String deleteDict(int dictId) {
    	// Reads the name from column 2 and the path from column 7 of the first row with this id
    	// before any deletion, since the row is removed at the end.
    	Cursor c = DictOfflineDictProvider.getInstance().query(
    			Dict.CONTENT_URI,
                null,
                "id=?",
                new String[] { String.valueOf(dictId) }, null);
    	String result = null;
    	String name = null;
        String path = null;
        if (c != null && c.getCount() != 0) {
        	c.moveToFirst();
        	name = c.getString(2);
        	path = c.getString(7);
        	c.close();
        	c = null;

        	// The translation package is a folder, deleted recursively; other dictionaries are
        	// single files whose parser is released first.
        	if (dictId == OFFLINE_DICT_ID_TRANS) {
        		File file = new File(path);
        		Util.deleteSDCardFolderRecursively(file);
        	} else {
        		int dictIndex = -1;
        		// Looks up the loaded parser by name, then by id if the name does not match, and
        		// destroys and removes it under the same lock that guards the index accessors.
        		synchronized (this) {
        			dictIndex = findIndexByName(name);
        			if (dictIndex == -1) {
        				dictIndex = findIndexById(dictId);
        			}
        			if (dictIndex != -1) {
        				DictParser dict = dicts.get(dictIndex);
        				dict.destroy();
        				dicts.remove(dictIndex);
        			}
        		}
        		File file = new File(path);
        		if (file.exists())
        			file.delete();
        	}
        	// Deletes every row with this id; DELETE_SUCCESS only means a row was found, not that
        	// the file deletion succeeded.
        	DictOfflineDictProvider.getInstance().delete(
        			Dict.CONTENT_URI, "id=?",
        			new String[] { String.valueOf(dictId) });
        	result = DELETE_SUCCESS;
        } else {
        	if (c != null) {
        		c.close();
        		c = null;
        	}
        	result = DELETE_FAILED;
        }
        return result;
    }
    /**
     * 判断词典是否是纯文本
     * 
     * @param index
     * @return True or false
     */
    public synchronized boolean isPureText(int index) {
        // Index accessors return a neutral default when the index is at or past the end of the
        // list; the list may shrink between calls on the worker thread.
        if (index >= dicts.size())
            return false;
        DictParser dict = dicts.get(index);
        return dict.isPureText();
    }
    /**
     * 判断词典是否是Htm格式
     * 
     * @param index
     * @return True or false
     */
    public synchronized boolean isHTMLDict(int index) {
        if (index >= dicts.size())
            return false;
        DictParser dict = dicts.get(index);
        return dict.isHTMLDict();
    }
    /**
     * 词典是否需要折叠
     * 
     * @param index
     * @return True or false
     */
    public synchronized boolean isFold(int index) {
        // Unlike the other accessors, an out-of-range index returns true here.
        if (index >= dicts.size())
            return true;
        DictParser dict = dicts.get(index);
        return dict.isFold();
    }
    /**
     * 是否需要追加到基础翻译词条的后边
     * 
     * @param index
     * @return True or false
     */
    public synchronized boolean isAppendToBasicTrans(int index) {
        if (index >= dicts.size())
            return false;
        DictParser dict = dicts.get(index);
        return dict.isAppendToBasicTrans();
    }

    /**
     * 获取该词典的语言对ID
     * 
     * @param index
     * @return
     */
    public synchronized int getDictLanguageID(int index) {
        if (index >= dicts.size())
            return -1;
        DictParser dict = dicts.get(index);
        return dict.getLanguageID();
    }

    /**
     * 判断该词典查词结果是否分开显示
     * 
     * @param index
     * @return
     */
    public synchronized boolean isLoadMoreMode(int index) {
        if (index >= dicts.size())
            return false;
        DictParser dict = dicts.get(index);
        return dict.isLoadMoreMode();
    }

    /**
     * 判断辞典是否加密
     * 
     * @param index
     * @return
     */
    public synchronized boolean isEncrypted(int index) {
        if (index >= dicts.size())
            return false;
        DictParser dict = dicts.get(index);
        return dict.isEncrypted();
    }

    /**
     * 判断辞典是否适用
     * 
     * @param index
     * @param query
     * @return
     */
    public synchronized boolean isSuitable(int index, String query) {
        if (index >= dicts.size())
            return false;
        DictParser dict = dicts.get(index);
        return dict.isSuitable(query);
    }

    /**
     * 获取辞典类型
     * 
     * @param index
     * @return
     */
    public synchronized int getDictType(int index) {
        if (index >= dicts.size())
            return -1;
        DictParser dict = dicts.get(index);
        return dict.getDictType();
    }

    /**
     * 所有已下载的辞典个数
     * @return
     */
    public int getDictCount() {
    		// Counts database rows with down_status 2, which may differ from the number of parsers
    		// in memory.
    		Cursor c = DictOfflineDictProvider.getInstance().query(
    				Dict.CONTENT_URI, 
    				null, 
    				"down_status=?", 
    				new String[] { 
    					String.valueOf(2) 
    				}, 
    				null);
    		int count = 0;
    		if (c != null) {
    			count = c.getCount();
    			c.close();
    			c = null;
    		}
    	return count;
    }
    
    /**
     * 启用的辞典个数
     * @return
     */
    public int getActiveDictCount() {
    	// Counts database rows flagged isused = 1, including the translation package and local
    	// dictionaries that have rows.
    	Cursor c = DictOfflineDictProvider.getInstance().query(
    			Dict.CONTENT_URI, 
    			null, 
    			"isused=?", 
    			new String[] { String.valueOf(1) }, 
    			null);
    	int count = 0;
    	if (c != null) {
    		count = c.getCount();
    		c.close();
    		c = null;
    	}
    	return count;
    }
    
    /**
     * 获得已加载的辞典数量
     * 
     * @return
     */
    public int getLoadedDictCount() {
        // Size of the in-memory parser list only; it is 0 before loading and after unloadAllDict.
        return dicts.size();
    }

    /**
     * 卸载所有辞典
     */
    private synchronized void unloadAllDict() {
        // Destroys each parser before clearing the list and resets isDictLoaded, so the next load
        // request reloads everything.
        for (int i = 0; i < dicts.size(); i++) {
            DictParser dict = dicts.get(i);
            dict.destroy();
        }
        dicts.clear();
        isDictLoaded = false;
    }

    /**
     * 加载指定词典
     * 
     * @param dictId
     */
    private String loadDict(int dictId) {
    	// Loads one dictionary by its database row; the row's path in column 7 must point to a
    	// readable regular file.
    	Cursor c = DictOfflineDictProvider.getInstance().query(
                Dict.CONTENT_URI,
                null,
                "id=?",
                new String[] { String.valueOf(dictId) }, null);
    	if (c != null && c.getCount() != 0) {
    		c.moveToFirst();
    		int isLoaded = 0;
    		int rowIndex = c.getInt(0);
    		ContentValues value = new ContentValues();
    		DatabaseUtils.cursorRowToContentValues(c, value);
    		String path = c.getString(7);
    		c.close();
    		c = null;
    		// isused is written as 1 before the file is parsed, so a parse failure still leaves
    		// the row marked in use.
    		isLoaded = 1;
    		value.put("isused", isLoaded);
    		
    		DictOfflineDictProvider.getInstance().update(Dict.CONTENT_URI, value,
    				"_id=" + rowIndex, null);
            // The translation package has no parser file, so flagging it in use counts as success.
            if (dictId == OFFLINE_DICT_ID_TRANS) {
            	return LOAD_OFFLINE_DICT_SUCCEED;
            } else {
            	File file = new File(path);
            	// A new parser is added under the lock and the list is re-sorted at once, so index
            	// positions reflect priority again before the lock is released.
            	if (file != null && file.isFile() && file.canRead()) {
                	try {
                		DictParser dict = new DictParser(path, file.getName());
                    	synchronized (this) {
                    		dicts.add(dict);
                    		sortDictsByPriority();
                    	}
                    	return LOAD_OFFLINE_DICT_SUCCEED;
                    } catch (Throwable e) {
                    	e.printStackTrace();
                    }
                }
            }
        } else {
        	if (c != null) {
                c.close();
                c = null;
            }
        }
    	return LOAD_OFFLINE_DICT_FAIL;
    }

    /**
     * True only when a translation row exists and its isused value is exactly 1; a missing or null
     * column gives false.
     */
    public boolean isOfflineTransEnabled() {
    	boolean isEnable = false;
    	
    	Cursor c = DictOfflineDictProvider.getInstance().query(
    			Dict.CONTENT_URI,
                null,
                "id=?",
                new String[] { String.valueOf(OFFLINE_DICT_ID_TRANS) }, null);
    	if (c != null && c.getCount() != 0) {
    		c.moveToFirst();
    		ContentValues value = new ContentValues();
    		DatabaseUtils.cursorRowToContentValues(c, value);
    		c.close();
    		c = null;
    		Integer i = value.getAsInteger("isused");
    		isEnable = (i == null) ? false : (i == 1) ;
    	} else {
    		if (c != null) {
                c.close();
                c = null;
            }
    	}
    	return isEnable;
    }
    
    /**
     * 检查离线包MD5校验是否失败
     * @return
     */
    public boolean checkOfflineDictUpdated() {
    	// A null or empty result (no load yet, or the directory could not be listed) reports
    	// false.
    	if (TextUtils.isEmpty(check_md5_result)) return false;
    	return check_md5_result.equals(LOAD_OFFLINE_DICT_FAIL);
    }

    /**
     * 获取发音临时文件目录
     */
    public static String getCurrentDir() {
        // Creates the pronunciation temp directory with mkdir if missing; its parent, the root
        // directory, must already exist.
        File file = new File(DictSetting.rootDir() + VOICE_PATH);
        if (!file.exists())
            file.mkdir();
        return DictSetting.rootDir() + VOICE_PATH;
    }

    /**
     * 根据优先级排序词典
     */
    private synchronized void sortDictsByPriority() {
        // Selection sort by ascending priority: for priorities [3,1,2], pass 0 swaps the 1 to the
        // front giving [1,3,2], pass 1 swaps the 2 forward giving [1,2,3].
        for (int i = 0; i < dicts.size() - 1; i++) {
            int maxIndex = i;
            for (int j = i + 1; j < dicts.size(); j++) {
                if (dicts.get(j).getDictPriority() < dicts.get(maxIndex)
                        .getDictPriority())
                    maxIndex = j;
            }
            DictParser tmp = dicts.get(i);
            dicts.set(i, dicts.get(maxIndex));
            dicts.set(maxIndex, tmp);
        }
    }

    /**
     * Main loader method for loading all dicts / one dict
     * 
     * @param msg
     *            contains a QueryMessage
     * @return the load result string, LOAD_OFFLINE_DICT_EXCEPTION on error.
     */
    private String load(QueryMessage msg) {
        // Runs on the worker thread; any exception becomes LOAD_OFFLINE_DICT_EXCEPTION instead of
        // ending the worker's Looper.
        try {
            String result;
            // The first request always does the full sequence: read the XML list, load every file,
            // record the MD5 outcome, then register the translation and local dictionaries in the
            // database.
            if (!isDictLoaded) {
            	initDictList();
                result = loadAllOfflineDicts();
                check_md5_result = result;
                checkOfflineTrans();
                YDOnlineDictEntity entity = localDictSet.get(OFFLINE_DICT_TYPE_VOICE);
                if (entity != null) {
                    checkOfflineLocalDict(entity);
                }
            } else {
                // Later requests load only the id they carry; check_md5_result keeps the value
                // from the full load.
                result = loadDict(msg.getId());
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.d("test", "load dict error!");
            return LOAD_OFFLINE_DICT_EXCEPTION;
        }
    }

    /**
     * 重新加载词典
     */
    public void reloadDict() {
        // Runs synchronously on the caller's thread; its MD5 result is discarded and
        // local-dictionary registration is not repeated.
        unloadAllDict();
        initDictList();
        loadAllOfflineDicts();
        checkOfflineTrans();
    }

    /**
     * 加载所有离线包
     */
    private String loadAllOfflineDicts() {
    	// 确保每次都加载了所有的离线词典
        File dictDir = new File(offlineDictPath());
        // Creates the directory if missing so that listFiles returns an empty array instead of
        // null for a fresh install.
        if (!dictDir.exists())
        	dictDir.mkdirs();

        File[] files = dictDir.listFiles();
        if (files == null) {
            isDictLoaded = false;
            return null;
        }
        // Set as soon as listing works, before any file is checked, so an empty directory still
        // counts as loaded.
        isDictLoaded = true;
        boolean isMD5OK = true;
        Cursor c = null;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f == null || !f.isFile()) {
            	continue;
            }
            
			try { 
				String path = f.getAbsolutePath();
				// The MD5 must match the value the XML list gives for this file name; a file
				// missing from the list has no expected value and is deleted together with its
				// database record.
				if (!isMD5Valid(path)) {
					// delete the file
					deleteDictRecord(path);//删除辞典
					f.delete();
					isMD5OK = false;
				} else {
					c = queryDictInfo(path);
					// A file with no database row is loaded and registered by loadfirstTime; a
					// file with a row is loaded only when that row's isused is 1.
					if (has_No_Info_In_DB(path, c)) {// 检测不到Database有信息
						loadfirstTime(path);
					} else if (isDictNeedLoad(path, c)) {
						DictParser dict = new DictParser(f.getAbsolutePath(),f.getName());
						// Only JSON-format or pronunciation parsers are kept; any other file is
						// deleted from disk while its database row stays.
						if((dict.isJSONString()) || dict.isPronounce()){
							synchronized (this) { dicts.add(dict); }
							YLog.d(TAG, "the dict : " + path + " loaded!");
						}else{
							f.delete();
						}
					} 
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }
        
        // 记录离线词典使用的情况
        ProfileEntry entry = Profile.getEntry(ProfileEntry.class);
        // The profile's list of downloaded dictionaries is filled only when it is empty, and
        // committed only if at least one name was added.
        if (entry.downloadedOfflineDicts.size() == 0) {
        	for (DictParser dict : dicts) {
        		entry.downloadedOfflineDicts.add(dict.getDictName());
        	}
        	if (entry.downloadedOfflineDicts.size() > 0) {
        		Profile.commit(entry, ProfileEntry.class, mainContext);
        	}
        }
        
        // Sorting after the loop gives the final priority order.
        sortDictsByPriority();
        return isMD5OK ? LOAD_OFFLINE_DICT_SUCCEED : LOAD_OFFLINE_DICT_FAIL;
    }
    
    /**
     * Registers a local dictionary directory in the database when it has no row, marking it
     * downloaded (status 2) only when the file check passes; an existing row is left unchanged.
     */
    private void checkOfflineLocalDict(YDOnlineDictEntity entity) {
		Cursor c = null;
		String fileDir = OfflineDictUtils
				.getOfflineLocalDictPrivateDir(entity.file);
		String fileAbsoluteDir = offlineLocalDictPath() + fileDir;
		c = queryDictInfo(fileAbsoluteDir);

		if (has_No_Info_In_DB(fileAbsoluteDir, c)) {// 检测不到Database有信息
			ContentValues value = new ContentValues();
			value.put("id", entity.id);
			value.put("name", entity.name);
			value.put("type", entity.type);
			value.put("num", entity.num);
			boolean flag = isZangHanLocalDictFilesValid(fileAbsoluteDir);
			if (flag) {
				value.put("down_status", 2);
			} else {
				value.put("down_status", 0);
			}
			value.put("isused", 1);
			value.put("path", fileAbsoluteDir);
			value.put("size", entity.size);
			// An SQLException from the insert is ignored, so a failed insert leaves the directory
			// unregistered without an error.
			try {
				DictOfflineDictProvider.getInstance().insert(Dict.CONTENT_URI,
						value);
			} catch (SQLException sqle) {
			}
		} else {
			c.close();
		}
    }
    
    /**
     * Depends on initDictList having set offlineTrans, because its name and type are copied into
     * the new row.
     */
    private void checkOfflineTrans() {
    	Cursor c = null;
    	c = queryDictInfo(offlineTransPath());
    	// A row is inserted only when none exists for the translation path and the translation
    	// engine reports its EN-CN package present.
    	if (has_No_Info_In_DB(offlineTransPath(), c)) {//检测不到Database有信息
    		if (TransEngine.instance().has_EN_CN_package()) {
    			// insert record 
    			ContentValues value = new ContentValues();
    			value.put("id", OFFLINE_DICT_ID_TRANS);
    			value.put("name", offlineTrans.name);
    			value.put("type", offlineTrans.type);
    			value.put("num", 0);
    			value.put("down_status", 2);
    			value.put("isused", 1);
    			value.put("path", offlineTransPath());
    			value.put("size", 0); 

    			try {
    				DictOfflineDictProvider.getInstance().insert(Dict.CONTENT_URI, value);
    			} catch (SQLException sqle) {

    			}
    		}
    	} else {
    		c.close();
    	}
    }
    
    /**
     * Expects the non-empty cursor from queryDictInfo, whose only column is isused; it closes the
     * cursor and returns true only when isused is 1.
     */
    private boolean isDictNeedLoad(String path, Cursor c) {
    	int isUsed = 0;
        boolean isNeed = true;
		c.moveToFirst();
		isUsed = c.getInt(0);
		if (c != null)
			c.close();
		c = null;
		if (isUsed != 1)
			isNeed = false;
		return isNeed;
	}
    
    /**
     * Projects just the isused column for rows whose path equals the given path, which is why
     * isDictNeedLoad reads column 0.
     */
    private Cursor queryDictInfo(String path) {
    	return DictOfflineDictProvider.getInstance().query(
    			Dict.CONTENT_URI, 
    			new String[] { "isused"}, 
    			"path=?",
    			new String[] { path }, null);
    }
    
    /**
     * Returns true when the cursor is null or empty and closes it in that case; when it returns
     * false the caller still owns the open cursor and must close it.
     */
    private boolean has_No_Info_In_DB(String path, Cursor c) {
    	boolean has_info = false;
    	if (c == null || c.getCount() == 0) {
    		has_info = true;
    		if (c != null) 
    			c.close();
    		c = null;
    	}
    	return has_info;
    }
    
	/**
	 * The check depends on the XML list being loaded, because the expected MD5 comes from the
	 * metadata maps, not from the database.
	 */
	private boolean isMD5Valid(String path) {
		File file = new File(path);
		String md5 = getMD5FromUpdatableAssets(file.getName());
		String filemd5 = Util.getFileMD5(file.getAbsolutePath());
		// Compared case-insensitively, so an upper-case digest in the XML still matches a
		// lower-case one from the file.
		if (md5 != null && md5.toLowerCase().equals(filemd5.toLowerCase())) {
			YLog.d(TAG, "the dict : " + path + " loaded! and MD5 = " + md5
					+ " filemd5 = " + filemd5);
			return true;
		} else {
			YLog.d(TAG, "the dict : " + path
					+ " was broken, and i will delete the dict" + " and MD5 = "
					+ md5 + " filemd5 = " + filemd5);
			return false;
		}
	}
	
	/**
	 * Searches the XML entries first and the local entries second; the first entry whose file name
	 * matches wins, and null means the file is not listed.
	 */
	private String getMD5FromUpdatableAssets(String fileName) {
		for (Map.Entry<Integer, YDOnlineDictEntity> entry : dictSet.entrySet()) {
			if (entry.getValue().file.equals(fileName)) {
				return entry.getValue().md5;
			}
		}
		for (Map.Entry<Integer, YDOnlineDictEntity> entry : localDictSet.entrySet()) {
			if (entry.getValue().file.equals(fileName)) {
				return entry.getValue().md5;
			}
		}
		return null;
	}
	
    private String getMD5FromDB(String path) {
		String md5 = null;
		Cursor c = DictOfflineDictProvider.getInstance().query(
				Dict.CONTENT_URI, null, "path=?",
				new String[] { path }, null);
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			// Column 8 of the first row with this path holds the stored MD5.
			md5 = c.getString(8);

			if (c != null)
				c.close();
			c = null;
		} else {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return md5;
	}
    
    
	/**
	 * Removes every database row with this exact path; paths are stored as absolute paths, so a
	 * relative path matches nothing.
	 */
	private void deleteDictRecord(String path) {
		DictOfflineDictProvider.getInstance().delete(Dict.CONTENT_URI,
				"path=?", new String[] { path });
	}
	
	/**
	 * Handles a file with no database row: only visible .dat or .zip files are parsed, and a
	 * parser that is neither JSON nor pronunciation causes the file to be deleted.
	 */
	private void loadfirstTime(String path) {
        try {
            File file = new File(path);
            String fileName = file.getName().toLowerCase();
            if (!fileName.startsWith(".") && ( (fileName.endsWith(".dat")) || (fileName.endsWith(".zip")) )) {
                DictParser dict = new DictParser(file.getAbsolutePath(),file.getName());
                // Metadata for the new row comes from the parsed file itself, and the row is
                // created as downloaded (status 2) and in use.
                if((dict.isJSONString()) || dict.isPronounce()){
                    synchronized (this) { dicts.add(dict); }
                    YLog.d(TAG, "the dict : " + path + " loaded!");
                    ContentValues value = new ContentValues();
                    value.put("id", dict.getDictID());
                    value.put("name", dict.getDictName());
                    value.put("type", dict.getDictType());
                    value.put("num", dict.getDictNum());
                    value.put("down_status", 2);
                    value.put("isused", 1);
                    value.put("path", file.getAbsolutePath());
                    value.put("size", dict.getDictSize());

                    try {
                        DictOfflineDictProvider.getInstance().insert(Dict.CONTENT_URI,
                                value);
                    } catch (SQLException sqle) {

                    }
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * 同步查询
	 * 
	 * @param index
	 *            词典的索引
	 * @param queryWord
	 *            检索键
	 * @return String 词条解释
	 */
	public synchronized String syncQueryWord(int index, String queryWord) {
		// An index past the end returns an empty string rather than null.
		if (index >= dicts.size())
			return "";
		DictParser dict = dicts.get(index);
		return dict.queryDefinition(queryWord);
	}
	
	/**
	 * 同步搜索
	 * 
	 * @param index
	 *            词典的索引
	 * @param query
	 *            检索键
	 * @return boolean 是否有释义
	 */
	public synchronized boolean syncHasTrans(int index, String query) {
		if (index >= dicts.size())
			return false;
		DictParser dict = dicts.get(index);
		return dict.hasTrans(query);
	}
	
	/**
	 * Returns the first parser with an equal name, or -1; the name argument must not be
	 * null-sensitive on the parser side since equals is called on the parser's name.
	 */
	private int findIndexByName(String name) {
		for (int i = 0; i < dicts.size(); i++) {
			if (dicts.get(i).getDictName().equals(name))
				return i;
		}
		return -1;
	}
	
	private int findIndexById(int dictId) {
		for (int i = 0; i < dicts.size(); i++) {
			if (dicts.get(i).getDictID() == dictId)
				return i;
		}
		return -1;
	}
	
	/**
	 * Public lookup used by the query paths; it returns the first position with that id in
	 * priority order, or -1.
	 */
	public int findIndexByID(int dictId) {
        for (int i = 0; i < dicts.size(); i++) {
            if (dicts.get(i).getDictID() == dictId)
                return i;
        }
        return -1;
    }
	
    /**
     * 单词查询
     * 
     * @param queryWord
     *            单词
     * @param dictId
     *            指定词典ID，未加载该词典时返回null
     * @return 声音词典返回发音结果，其他词典返回释义
     */
    private String queryDefinition(String queryWord, int dictId) {
        // Runs on the worker thread for query messages; an empty word or an id that is not loaded
        // yields null.
        if(TextUtils.isEmpty(queryWord)) return null;
        
        int dictIndex = findIndexByID(dictId);
        if (dictIndex != -1) {
            DictParser dict = dicts.get(dictIndex);
            // Voice dictionaries play the word instead of returning text, and the result is one of
            // the PRONOUNCE_* strings.
            if (dict.getDictType() == OFFLINE_DICT_TYPE_VOICE) {
                return doPronounce(queryWord, dict);
            } else {
                return dict.queryDefinition(queryWord);
            }
        }
        return null;
    }

    
    /**
     * 查词
     */
    @Override
    public YDLocalDictEntity queryWord(String query, int dictId) {
    	// Returns an entity holding only the word when the dictionary is not loaded or not JSON,
    	// but null when a loaded JSON dictionary has no entry.
    	if (TextUtils.isEmpty(query)) return null;
    	YDLocalDictEntity entity = new YDLocalDictEntity();
    	entity.word = query;
    	int dictIndex = findIndexByID(dictId);
    	if (dictIndex != -1) {
            DictParser dict = dicts.get(dictIndex);
            if(dict.isJSONString()){
            	String word = dict.queryDefinition(query);
            	if (TextUtils.isEmpty(word)) return null;
            	return YDLocalDictEntity.parseFromJSON(word, query);
            }
        }
    	return entity;
    }
    
    
    /**
     * 获取查询联想的列表, 可以由外部指定词典id
     */
    @Override
    public LocalDictSuggest[] querySuggest(String query, int dictId, boolean isOnBackPressed) {
    	// Any exception from the parser is turned into null, the same result as an empty query or
    	// an unknown id.
    	try {
    		if (TextUtils.isEmpty(query)) return null;
    		int dictIndex = findIndexByID(dictId);
    		if (dictIndex != -1) {
    			DictParser dict = dicts.get(dictIndex);
    			return dict.querySuggests(query, isOnBackPressed);
    		}
    		return null;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * 单词查询
     * 
     * @param keyword
     *            单词
     */
    @Override
    public org.json.JSONObject queryWord(int flag, String keyword) {
    	// Flag 0 gathers every loaded dictionary except the two deluxe ones and the Tibetan CTC
    	// one; flag 8 gathers only the Tibetan CTC one; any other flag gives an empty object.
    	try {
			if (TextUtils.isEmpty(keyword))
			    return null;
			
			org.json.JSONObject json = new org.json.JSONObject();
			DictResourceManager manager = DictResourceManager.getInstance();
			
			ArrayList<DictParser> dicts1 = new ArrayList<DictParser>();
			DictParser dict = null;
			switch (flag) {
			//search all offline dict
			case 0:
				//西藏空间辞典不参与该流程
				for (int i = 0; i < dicts.size(); i++) {
	                dict = dicts.get(i);
                    if (!((dict.getDictID() == OFFLINE_DICT_ID_DELUXE_E2C) || (dict.getDictID() == OFFLINE_DICT_ID_DELUXE_C2E) || (dict.getDictID() == OFFLINE_DICT_ID_TIBET_CTC))) {
                    	dicts1.add(dicts.get(i));
                    }
	            }
				break;
			case 8:
				for (int i = 0; i < dicts.size(); i++) {
	                dict = dicts.get(i);
					if (dict.getDictID() == OFFLINE_DICT_ID_TIBET_CTC) {
						dicts1.add(dicts.get(i));
					}
	            }
				break;
			}
			// Each JSON dictionary with a non-empty entry is added under the id that
			// DictResourceManager maps its offline id to, in priority order.
			for (int i = 0; i < dicts1.size(); i++) {
				dict = dicts1.get(i);
				if (dict.isJSONString()) {
					String jsonDict = dict.queryDefinition(keyword);
					if (!TextUtils.isEmpty(jsonDict)) {
						// 追加到json
						try {
							org.json.JSONObject dictObject = new org.json.JSONObject(jsonDict);
							DictInfo dictInfo = manager.getDictInfoByOfflineID(dict.getDictID());
							json.put(dictInfo.dictId, dictObject);
						} catch (Exception e) {
							// After a parse failure json is null, so a later put throws and the
							// outer catch returns null; either way one bad entry makes the whole
							// result null.
							json = null;
							e.printStackTrace();
						}
					}
				}
			}
			return json;
    	}catch (Exception e){
	    	e.printStackTrace();
    	}
		
		return null;
	}

	/**
     * 查询发音数据，存为mp3并播放
     * 
     * @param query
     * @param dict
     * @return
     */
    private String doPronounce(String query, DictParser dict) {
        // Raw audio bytes from the voice dictionary are written to an mp3 named after the query
        // and handed to the pronouncer to play asynchronously.
        byte[] streamData = dict.lookUpWordforVoice(query);
        if (streamData == null) {
            return PRONOUNCE_FAILED;
        }
        String currentDir = getCurrentDir();
        // The file name is the trimmed query, so queries differing only in surrounding spaces
        // share one file, which is overwritten each time.
        String destPath = currentDir + "/" + query.trim() + ".mp3";
        // A query such as "../a" resolves outside the temp directory and is refused before any
        // file is written.
        if (!isInsideDir(new File(currentDir), destPath)) {
            return PRONOUNCE_FAILED;
        }
        try {
            saveStreamToFile(streamData, destPath);
        } catch (IOException e) {
            return PRONOUNCE_FAILED;
        }
        Pronouncer.getInstance().asyncPronounceFile(destPath);
        return PRONOUNCE_SUCCESS;
    }

    /**
     * Compares canonical paths and requires the separator after the base, so a sibling directory
     * whose name merely starts with the base name does not pass.
     */
    private static boolean isInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Reads the dictionary list XML from the updatable assets with SAX; entries are added to the
     * maps without clearing them, so a later entry with the same id replaces an earlier one.
     */
    private void initDictList() {
		InputStream inStream = null;
		try {
			inStream = UpdatableAssetsManager.getInstance().open(
					"offline_dict", "offline_dict_list_4.4.xml");
			OnlineDictXmlHandler handler = new OnlineDictXmlHandler();
			
			// 生产SAXParser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			// 生产XMLReader
			XMLReader reader = parser.getXMLReader();
			// 禁止解析外部实体，解析器不支持时忽略
			try {
				// Turns off external general and parameter entities before parsing; a reader that
				// rejects these features still parses with its defaults.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
			reader.setContentHandler(handler);

			// 解析XML
			reader.parse(new InputSource(inStream));

			for (int i = 0; i < handler.items.size(); i++) {
				YDOnlineDictEntity dict = handler.items.get(i);
				if (dict.id == OFFLINE_DICT_ID_TRANS) {
					// offline trans
					offlineTrans = dict;
				} else {
					dictSet.put(dict.id, dict);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even when opening or parsing fails; on failure the maps keep
			// whatever entries they already had.
			IOUtils.closeQuietly(inStream);
		}
	}
    
    /**
     * Checks the XML-derived maps, not the loaded parsers, so it can be true for a dictionary that
     * has not been downloaded.
     */
    public boolean containsDict(int dictId) {
    	return dictSet.containsKey(dictId) || localDictSet.containsKey(dictId);
    }
    
    /**
     * 将数据流存储为文件
     * @param stream
     * @param destPath
     * @throws IOException
     */
    public static void saveStreamToFile(byte[] stream, String destPath)
            throws IOException {
        // Creates or overwrites destPath and closes the stream even when the write fails; a null
        // array throws before anything is written.
        OutputStream out = new FileOutputStream(destPath);
        try {
            out.write(stream, 0, stream.length);
            out.flush();
        } finally {
            out.close();
        }
    }
    /**
     * 检查离线包下载和存放路径
     * @return
     */
    public static boolean checkOfflineDictDownDir(){
    	// Ensures five directories under the root exist; a path occupied by a plain file is
    	// deleted and recreated as a directory.
    	String offlineDictDir = DictSetting.rootDir() + "offlinedict";
    	String offlineDictTempDir = DictSetting.rootDir() + "offlinedictemp";
    	String downloadTempDir = DictSetting.rootDir() + "downloadTemp";
    	String offlineTransDir = DictSetting.rootDir() + "offlinetrans";
    	String offlineLocalDirCTC = DictSetting.rootDir() + "localdict";

    	File offlineDictDirFile = new File(offlineDictDir);
    	if (!offlineDictDirFile.exists()) {
    		if (!offlineDictDirFile.mkdirs()) {
    			return false;
    		}
    	} else {
    		// The method stops at the first directory it cannot create, so directories later in
    		// the order are then not checked.
    		if (!offlineDictDirFile.isDirectory()) {
    			offlineDictDirFile.delete();
    			if (!offlineDictDirFile.mkdirs()) {
    				return false;
    			}
    		}
    	}

    	File offlineDictTempDirFile = new File(offlineDictTempDir);
    	if (!offlineDictTempDirFile.exists()) {
    		if (!offlineDictTempDirFile.mkdirs()) {
    			return false;
    		}
    	} else {
    		if (!offlineDictTempDirFile.isDirectory()) {
    			offlineDictTempDirFile.delete();
    			if (!offlineDictTempDirFile.mkdirs()) {
    				return false;
    			}
    		}
    	}

    	File downloadTempDirFile = new File(downloadTempDir);
    	if (!downloadTempDirFile.exists()) {
    		if (!downloadTempDirFile.mkdirs()) {
    			return false;
    		}
    	} else {
    		if (!downloadTempDirFile.isDirectory()) {
    			downloadTempDirFile.delete();
    			if (!downloadTempDirFile.mkdirs()) {
    				return false;
    			}
    		}
    	}

    	File offlineTransDirFile = new File(offlineTransDir);
    	if (!offlineTransDirFile.exists()) {
    		if (!offlineTransDirFile.mkdirs()) {
    			return false;
    		}
    	} else {
    		if (!offlineTransDirFile.isDirectory()) {
    			offlineTransDirFile.delete();
    			if (!offlineTransDirFile.mkdirs()) {
    				return false;
    			}
    		}
    	}

    	File offlineLocalDirCTCFile = new File(offlineLocalDirCTC);
    	if (!offlineLocalDirCTCFile.exists()) {
    		if (!offlineLocalDirCTCFile.mkdirs()) {
    			return false;
    		}
    	} else {
    		if (!offlineLocalDirCTCFile.isDirectory()) {
    			offlineLocalDirCTCFile.delete();
    			if (!offlineLocalDirCTCFile.mkdirs()) {
    				return false;
    			}
    		}
    	}
    	return true;
    }
    
    /**
     * Worker thread that runs load, query and delete requests one at a time on its own Looper and
     * posts each result back to the main Handler.
     */
    private class DictBigDictQueryServer extends Thread {
        private Handler handler = null;
        private Handler mainHandler = null;
        /**
         * Holds messages sent before run() has created the Handler; it is flushed in order once
         * the Looper is ready.
         */
        private Vector<Message> msgCache;

        /**
         * 构造函数
         */
        public DictBigDictQueryServer(Handler mainHandler) {
            this.mainHandler = mainHandler;
            msgCache = new Vector<Message>();
        }

        /**
         * 异步发送词典操作的Message
         * 
         * @param what
         *            事件Id
         * @param msg
         *            查询的单词
         * @param dictId
         *            dictId
         * @param callBack
         *            回调接口
         */
        public void CreateAndSendMessage(int what, String msg, int dictId,
                BigDictEventHandler callBack) {
            // Drops a load-all request (no word, id -1) once dictionaries are loaded; every other
            // request calls the matching "before" callback on the caller's thread and is then
            // queued or sent.
            if (!(msg == null && dictId == -1 && isDictLoaded)) {
                if (callBack != null)
                    switch (what) {
                        case OFFLINE_DIC_LOADING_TOKEN:
                            callBack.beforeLoadDict(what);
                            break;
                        case OFFLINE_DICT_QUERY_TOKEN:
                            callBack.beforeQuery(what);
                            break;
                        default:
                            break;
                    }
                Message m = new Message();
                m.what = what;
                m.obj = new QueryMessage(msg,dictId, callBack);
                // The lock on msgCache, also taken by run() while flushing, keeps a message from
                // being cached after the flush or sent before the Handler exists.
                synchronized (msgCache) {
                    if (!isThreadBegin) {
                        msgCache.add(m);
                    } else
                        this.handler.sendMessage(m);
                }
            }
        }

        /**
         * Prepares the Looper first because the Handler created next must bind to this thread's
         * Looper.
         */
        public void run() {
            Looper.prepare();
            // Each handled request produces one ResultMessage with the same what code and the
            // original callback; unknown codes produce no result.
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String result = null;
                    QueryMessage queryMsg = (QueryMessage) msg.obj;
                    boolean needToSend = false;
                    switch (msg.what) {
                        case OFFLINE_DIC_LOADING_TOKEN:
                            result = load(queryMsg);
                            needToSend = true;
                            break;
                        case OFFLINE_DICT_QUERY_TOKEN:
                            final String queryWord = queryMsg.getQueryWord();
                            result = OfflineDictManager.this.queryDefinition(queryWord,queryMsg.getId());
                            needToSend = true;
                            break;
                        case OFFLINE_DICT_DELETE_TOKEN:
                        	int dictId = queryMsg.getId();
                        	result = deleteDict(dictId);
                        	needToSend = true;
                        	break;
                        default:
                            super.handleMessage(msg);
                            break;
                    }
                    if (needToSend) {
                        ResultMessage rm = new ResultMessage(result,
                                queryMsg.getId(), queryMsg.getHandler());
                        Message finalMsg = new Message();
                        finalMsg.what = msg.what;
                        finalMsg.obj = rm;
                        mainHandler.sendMessage(finalMsg);
                    }
                }
            };
            // Sets isThreadBegin and sends the cached messages in one locked step, so early
            // requests keep their order ahead of new ones.
            synchronized (msgCache) {
                isThreadBegin = true;
                for (int i = 0; i < msgCache.size(); i++)
                    this.handler.sendMessage(msgCache.get(i));
                msgCache.clear();
            }
            Looper.loop();
        }

        /**
         * Stops the worker Looper; messages still queued on it are not processed.
         */
        public void quit() {
            if (this.handler != null) {
                this.handler.getLooper().quit();
                this.handler = null;
            }
        }
    }

    /**
     * Carries a worker result, the request's dictionary id and the callback from the worker thread
     * to the main Handler.
     */
    public static class ResultMessage {
        private String result = null;
        private BigDictEventHandler handler = null;
        private int dictId = DICT_NOT_FOUND;

        public ResultMessage(String result, int id,
                BigDictEventHandler handler) {
            this.result = result;
            this.handler = handler;
            this.dictId = id;
        }

        public int getId(){
        	return this.dictId;
        }
        
        public String getReslut() {
            return this.result;
        }

        public BigDictEventHandler getHandler() {
            return this.handler;
        }

    }

    /**
     * Carries a request (word, dictionary id and callback) from the caller's thread to the worker
     * Handler; a null word with id -1 means "load everything".
     */
    public static class QueryMessage {
        private String queryWord = null;
        private BigDictEventHandler handler = null;
        private int dictId = -1;

        public QueryMessage(String queryWord,int id, BigDictEventHandler handler) {
            this.queryWord = queryWord;
            this.handler = handler;
            this.dictId = id;
        }

        public String getQueryWord() {
            return this.queryWord;
        }

        public BigDictEventHandler getHandler() {
            return this.handler;
        }
        
        public int getId(){
        	return this.dictId;
        }
    }

    /**
     * Callback contract: the "before" methods run on the thread that sends the request, while the
     * end and result methods run on the main thread.
     */
    public interface BigDictEventHandler {
        public void beforeLoadDict(int what);

        public void beforeQuery(int what);

        public void endLoadDict(int what, String result);

        public void getQueryResult(String result, int what);

        public void endQuery(int what);
        
        public void endDeleteDict(int what, String result);
    }

}
