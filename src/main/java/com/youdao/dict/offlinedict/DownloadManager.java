/*
 * Runs download tasks keyed by an integer index on worker threads and reports their results to one
 * registered UI callback. Each public async call wraps its request in a DownloadMessage and posts
 * it to DictDownloadServer. That Looper thread starts, cancels or deletes
 * DownloadOfflineDictThread workers kept in workThreadPool. Workers are handed mainHandler, which
 * turns DownloadRetMessage results into callback calls while an activity is joined and otherwise
 * keeps non-progress results in uiMsgCache for activityJoin to replay. A broadcast receiver
 * cancels every worker when external storage goes away, and destory stops the workers, the server
 * thread and the receiver.
 */
package com.youdao.dict.offlinedict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.offlinedict.OfflineDict.Dict;
import com.youdao.dict.parser.OnlineDictXmlHandler.YDOnlineDictEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class DownloadManager {
    public static final String TAG = "DownloadManager";
    /**
     * Temporary download files sit here, named after the entry's file field plus ".temp", which is
     * the name deleteTask removes.
     */
    public static final String DOWN_LOAD_PATH = DictSetting.ROOT_DIR + "downloadTemp/";
    
    /**
     * These are Message.what codes. mainHandler handles 1 to 4, 7 and 8, while the server thread
     * handles 0 and 3 to 6.
     */
    public static final int STATUS_CHANGE_TOKEN = 0;
    public static final int PROGRESS_INC_TOKEN = 1;
    public static final int DOWNLOAD_FINISH_TOKEN = 2;
    public static final int PAUSE_DOWNLOAD_TOKEN = 3;
    public static final int DELETE_TASK_TOKEN= 4;
    /**
     * START_DOWNLOAD_TOKEN shares the value 0 with STATUS_CHANGE_TOKEN. The server thread reads 0
     * as a start request, and mainHandler has no case for 0.
     */
    public static final int START_DOWNLOAD_TOKEN = 0;
    public static final int ACTIVITY_JOIN = 5;
    public static final int ACTIVITY_QUIT = 6;
    public static final int NET_WORK_ERROR_TOKEN = 7;
    public static final int READ_FILE_PERMISSION_DENY_TOKEN = 8;
    
    /**
     * Built lazily by getInstance and set back to null by destory, so the next getInstance builds
     * a new manager with a new server thread and a new receiver.
     */
    private static DownloadManager instance = null;
    
    /**
     * Maps each index to its newest worker. downloadDict, pauseAllDownload and deleteDownload use
     * it under the manager's lock. It becomes null after destory, which is why every user checks
     * for null.
     */
    private HashMap<Integer, DownloadOfflineDictThread> workThreadPool = null;
    /**
     * Volatile because the server thread (join and quit messages) and activityJoin's caller write
     * it, while mainHandler reads it.
     */
    private volatile DownloadEventHandler callback;
    private Handler mainHandler;
    private DictDownloadServer serverThread;
    private volatile boolean isActivityAlive = false;
    private BroadcastReceiver mSDCardStateChangeListener;
    
    public DownloadManager() {
        // mainHandler must exist before any worker is created, because each worker receives it.
        runMainHandler();
        workThreadPool = new HashMap<Integer, DownloadOfflineDictThread>();
        serverThread = new DictDownloadServer();
        // Requests made before this thread has prepared its Looper are not lost;
        // DictDownloadServer.sendMessage queues them.
        serverThread.start();
        createSDCardStateChangeListener();
    }
    
    private void createSDCardStateChangeListener() {
        mSDCardStateChangeListener = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG,
                        "receive sdcard state change" + intent.getAction());
                // pauseAllDownload takes the manager's lock, so it cannot run alongside
                // downloadDict or deleteDownload on the server thread.
                pauseAllDownload();
            }
        };
        IntentFilter f = new IntentFilter();
        // Media intents carry a file: URI for the mount point, so without this data scheme the
        // filter would not match them.
        f.addDataScheme("file");
        f.addAction(Intent.ACTION_MEDIA_REMOVED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        f.addAction(Intent.ACTION_MEDIA_SHARED);
        f.addAction(Intent.ACTION_MEDIA_EJECT);
        // Registered on the application context, so it outlives any activity; only destory
        // unregisters it.
        DictApplication.getInstance().getApplicationContext().registerReceiver(mSDCardStateChangeListener, f);
    }
    
    private void removeSDCardStateChangeListener() {
        DictApplication.getInstance().getApplicationContext().unregisterReceiver(mSDCardStateChangeListener);
    }
    
    /**
     * Not synchronized, and the first call builds the manager. That call also fixes which thread's
     * Looper mainHandler uses.
     */
    public static DownloadManager getInstance() {
        if(instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }
    
    /**
     * Carries a result from a worker or from deleteTask to mainHandler. isSuccess starts as true,
     * so only a failure needs setSuccess(false). mainHandler calls the manager's callback field,
     * not the handler stored here.
     */
    public static class DownloadRetMessage {
        private int index;
        private int position;
        private boolean isSuccess = true;
        private int what;
        private DownloadEventHandler handler;
        
        public DownloadRetMessage(int index, int pos, DownloadEventHandler callback, int what) {
            this.index = index;
            this.position = pos;
            this.handler = callback;
            this.what = what;
        }
        
        public int getIndex() {
            return index;
        }
        
        public int getPosition() {
            return position;
        }
        
        public DownloadEventHandler getCallBack() {
            return handler;
        }
        
        public void setSuccess(boolean b) {
            isSuccess = b;
        }
        
        public boolean isSuccess() {
            return isSuccess;
        }
        
        public int getWhat() {
            return what;
        }
    }
    
    /**
     * Written by mainHandler's thread and drained by activityJoin, in arrival order.
     */
    private List<DownloadRetMessage> uiMsgCache = new ArrayList<DownloadRetMessage>();
   
    private void runMainHandler() {
        // Handler() with no Looper argument binds to the Looper of the thread running the
        // constructor, so every callback below runs on that thread.
        mainHandler = new Handler() {

            public void handleMessage(Message msg) {
                // Every message posted to mainHandler carries a DownloadRetMessage, including the
                // toast tokens.
                DownloadRetMessage ret = (DownloadRetMessage) msg.obj;
                // Progress updates are always delivered; other results are cached until an activity joins
                if((isActivityAlive && callback != null) || msg.what == PROGRESS_INC_TOKEN) {
                    switch (msg.what) {
                        case PROGRESS_INC_TOKEN:
                            if(callback != null)
                                callback.progressIncrease(PROGRESS_INC_TOKEN, ret.getIndex(), ret.getPosition());
                            return;
                        case DOWNLOAD_FINISH_TOKEN:
                            if(callback != null)
                                callback.downloadFinish(DOWNLOAD_FINISH_TOKEN, ret.getIndex(), ret.isSuccess());
                            return;
                        case PAUSE_DOWNLOAD_TOKEN:
                            if(callback != null)
                                callback.downloadPaused(PAUSE_DOWNLOAD_TOKEN, ret.getIndex(), ret.getPosition());
                            return;
                        case DELETE_TASK_TOKEN:
                            if(callback != null)
                                callback.downloadTaskDeleted(DELETE_TASK_TOKEN, ret.getIndex());
                            return;
                        case NET_WORK_ERROR_TOKEN:
                            Toast.makeText(DictApplication.getInstance(), R.string.download_dict_fail_tip, Toast.LENGTH_SHORT).show();
                            return;
                        case READ_FILE_PERMISSION_DENY_TOKEN:
                            // This case has no return, so it falls into the default break and then
                            // reaches super.handleMessage; every other handled case returns before
                            // that call.
                            Toast.makeText(DictApplication.getInstance(), R.string.notify_ioexception, Toast.LENGTH_SHORT).show();
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                } else {
                    // Toast tokens are cached here too, but activityJoin's replay sends them to
                    // its default branch, so no toast appears for them later.
                    uiMsgCache.add(ret);
                }
            }
            
        };
    }
    
    /**
     * A request sent to the server thread. Join and leave requests use index 0 and a null item.
     */
    public static class DownloadMessage {
        private int index;
        private DownloadEventHandler handler;
        private YDOnlineDictEntity item;
        public DownloadMessage(int idx, YDOnlineDictEntity item, DownloadEventHandler callback) {
            this.index = idx;
            this.handler = callback;
            this.item = item;
        }
        public DownloadEventHandler getCallBack() {
            return handler;
        }
        public int getIndex() {
            return index;
        }
        public YDOnlineDictEntity getDownDetialItem() {
            return item;
        }
        public String toString() {
            String text = "index = " + index + "\nitem = " + item;
            return text;
            
        }
    }
    
    private class DictDownloadServer extends Thread {
        private Handler handler = null;
        // Messages sent before the looper's handler exists
        private ArrayList<Message> msgCache = new ArrayList<Message>();
        /**
         * Set when quit is called before run has assigned handler. run checks it after the flush
         * and quits the Looper, so the following Looper.loop returns at once.
         */
        private boolean quitRequested = false;
        public DictDownloadServer(){};
        
        /**
         * handler is assigned only inside run(), so requests made before the Looper exists are
         * queued in msgCache. They are flushed in order as soon as handler is set.
         */
        private synchronized void sendMessage(Message msg) {
            if (handler != null) {
                for (int i = 0; i < msgCache.size(); ++i) {
                    Message m = msgCache.get(i);
                    handler.sendMessage(m);
                    Log.d(TAG, "send msg from cache " + m.toString());
                }
                msgCache.clear();
                handler.sendMessage(msg);
            }else {
                msgCache.add(msg);
            }
        }

        /**
         * The three create methods differ only in the what code they put on the Message; all of
         * them go through sendMessage, which keeps the order of posting.
         */
        public void createAndSendDownloadMsg(int index, YDOnlineDictEntity item,
                DownloadEventHandler callback) {
            DownloadMessage downMsg = new DownloadMessage(index, item, callback);
            Message msg = new Message();
            msg.what = START_DOWNLOAD_TOKEN;
            msg.obj = downMsg;
            sendMessage(msg);
        }

        public void createAndSendPauseMsg(int index, YDOnlineDictEntity item,
                DownloadEventHandler callback) {
            DownloadMessage downMsg = new DownloadMessage(index, item, callback);
            Message msg = new Message();
            msg.what = PAUSE_DOWNLOAD_TOKEN;
            msg.obj = downMsg;
            sendMessage(msg);
        }

        public void createAndSendDeleteTaskMsg(int index,
                YDOnlineDictEntity item, DownloadEventHandler callback) {
            DownloadMessage downMsg = new DownloadMessage(index, item, callback);
            Message msg = new Message();
            msg.what = DELETE_TASK_TOKEN;
            msg.obj = downMsg;
            sendMessage(msg);
        }
        
        /**
         * Carries the callback passed in, and the server thread stores that callback while marking
         * the activity as gone.
         */
        public void SendActivityLeaveMsg(DownloadEventHandler callback) {
            DownloadMessage downMsg = new DownloadMessage(0, null, callback);
            Message msg = new Message();
            msg.what = ACTIVITY_QUIT;
            msg.obj = downMsg;
            sendMessage(msg);
        }
        
        public void SendActivityJoinMsg(DownloadEventHandler callback) {
            DownloadMessage downMsg = new DownloadMessage(0, null, callback);
            Message msg = new Message();
            msg.what = ACTIVITY_JOIN;
            msg.obj = downMsg;
            sendMessage(msg);
        }

        public void run() {
            // Looper.prepare has to come before the Handler is built on this thread, or the
            // Handler constructor has no Looper to bind to.
            Looper.prepare();
            Handler h = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case START_DOWNLOAD_TOKEN:
                        DownloadMessage downMsg = (DownloadMessage)msg.obj;
                        downloadDict(downMsg);
                        break;
                    case PAUSE_DOWNLOAD_TOKEN:
                        DownloadMessage pauseMsg = (DownloadMessage)msg.obj;
                        pauseDownLoad(pauseMsg);
                        break;
                    case DELETE_TASK_TOKEN:
                        DownloadMessage deleteMsg = (DownloadMessage)msg.obj;
                        deleteDownload(deleteMsg);
                        break;
                    case ACTIVITY_JOIN:
                        DownloadMessage join = (DownloadMessage)msg.obj;
                        // activityJoin has already set these fields on its own thread; this
                        // repeats the assignment later on the server thread.
                        callback = join.getCallBack();
                        isActivityAlive = true;
                        break;
                    case ACTIVITY_QUIT:
                        DownloadMessage quit = (DownloadMessage)msg.obj;
                        callback = quit.getCallBack();
                        isActivityAlive = false;
                        break;
                    default:
                        break;
                    }
                }
            };
            // Uses the same lock as sendMessage and quit, so no request can be added to msgCache
            // after this flush and then be left there.
            synchronized (this) {
                handler = h;
                for (int i = 0; i < msgCache.size(); ++i) {
                    handler.sendMessage(msgCache.get(i));
                }
                msgCache.clear();
                if (quitRequested) {
                    quit();
                }
            }
            // Blocks until quit stops the Looper; any messages still queued at that point are
            // dropped.
            Looper.loop();
        }
        
        public synchronized void quit() {
            if (handler != null) {
                handler.getLooper().quit();
                handler = null;
            } else {
                quitRequested = true;
            }
        }
    }
    
    /**
     * A request for an index that already has a worker removes the old worker from the map and
     * cancels it if unfinished. The new worker takes its key, so only the newest worker per index is
     * reachable for pause, delete or isDownloading.
     */
    private synchronized void downloadDict(DownloadMessage msg) {
        Integer key = msg.getIndex();
        // If index 3 is requested twice, the first request maps 3 to worker A. The second removes
        // A, cancels it if unfinished, starts worker B and maps 3 to B.
        if ((workThreadPool != null) && (workThreadPool.get(key) != null)) {
            DownloadOfflineDictThread old = workThreadPool.remove(key);
            if (!old.isFinished()) {
                old.cancleDownload();
            }
            // The worker starts and is then put in the map while the manager's lock is held, so
            // pause or delete on the server thread sees it.
            DownloadOfflineDictThread worker = new DownloadOfflineDictThread(msg, mainHandler);
            worker.start();
            workThreadPool.put(key, worker);
        } else if (workThreadPool != null) {
            DownloadOfflineDictThread worker = new DownloadOfflineDictThread(msg, mainHandler);
            worker.start();
            workThreadPool.put(key, worker);
        }
    }
    
    /**
     * Unlike destory, this also interrupts every worker, whether finished or not. The map is then
     * cleared, so later pause and delete requests for those indexes take the no-worker path.
     */
    private synchronized void pauseAllDownload() {
        Log.d(TAG, "pause all download called");
        if (workThreadPool != null) {
            Log.d(TAG, "pause all download calleded");
            Iterator<Entry<Integer, DownloadOfflineDictThread>> iterator = workThreadPool.entrySet().iterator();
            while(iterator.hasNext()) {
                Entry<Integer, DownloadOfflineDictThread> en = iterator.next();
                DownloadOfflineDictThread work = en.getValue();
                if (!work.isFinished()) {
                    work.cancleDownload();
                }
                work.interrupt();
            }
            workThreadPool.clear();
        }
        if(callback != null) {
            // Runs on the receiver's thread rather than through mainHandler, and it is called
            // whether or not an activity is alive.
            callback.quit();
        }
    }

    /**
     * Only cancels, and the worker keeps its map entry, so a later download for the same index
     * goes through the replace path of downloadDict.
     */
    private void pauseDownLoad(DownloadMessage msg) {
        Integer key = msg.getIndex();
        if ((workThreadPool != null) && (workThreadPool.get(key) != null)) {
            DownloadOfflineDictThread work = workThreadPool.get(key);
            work.cancleDownload();
        }
    }
    
    /**
     * Used only when no worker is mapped for the index. It removes the temp file, ignoring a false
     * result from delete, and the provider row whose id matches the item, then reports the
     * deletion.
     */
    private void deleteTask(DownloadMessage msg) {
        YDOnlineDictEntity item = msg.getDownDetialItem();
        File file = new File( DOWN_LOAD_PATH + item.file + ".temp");
        file.delete();
        DictOfflineDictProvider.getInstance().delete(Dict.CONTENT_URI, "id=?",
                new String[] {String.valueOf(item.id)});
        DownloadRetMessage ret = new DownloadRetMessage(msg.getIndex(), 0, msg.getCallBack(), DELETE_TASK_TOKEN);
        Message newMsg = new Message();
        newMsg.what = DELETE_TASK_TOKEN;
        newMsg.obj = ret;
        // Posting through mainHandler means the callback runs on the handler's thread, or the
        // result is cached while no activity is alive.
        mainHandler.sendMessage(newMsg);
    }
    
    private synchronized void deleteDownload(DownloadMessage msg) {
        Integer key = msg.getIndex();
        if ((workThreadPool != null) && (workThreadPool.get(key) != null)) {
            DownloadOfflineDictThread work = workThreadPool.get(key);
            // With a worker mapped, the deletion is left to the worker, and its map entry is not
            // removed here.
            work.deleteDownload();
        }
        else {
            deleteTask(msg);
        }
    }
    
    /**
     * Not synchronized and does not interrupt workers. Setting the map to null makes later
     * downloadDict calls do nothing.
     */
    public void destory(){
        Log.d(TAG, "download thread destory!");
        if (workThreadPool != null) {
            Iterator<Entry<Integer, DownloadOfflineDictThread>> iterator = workThreadPool.entrySet().iterator();
            while(iterator.hasNext()) {
                Entry<Integer, DownloadOfflineDictThread> en = iterator.next();
                DownloadOfflineDictThread work = en.getValue();
                if (!work.isFinished()) {
                    work.cancleDownload();
                }
            }
            workThreadPool.clear();
            workThreadPool = null;
        }
        if (serverThread != null) {
            // If the server Looper is not ready yet, quit only records the request and run stops
            // the loop once it starts.
            serverThread.quit();
        }
        removeSDCardStateChangeListener();
        instance = null;
    }
    
    /**
     * Each async method returns at once; the server thread carries out requests in the order they
     * were posted.
     */
    public void asyncDownloadDict(int index ,YDOnlineDictEntity item, DownloadEventHandler callback) {
        serverThread.createAndSendDownloadMsg(index, item, callback);
    }
    
    public void asyncPauseDict(int index ,YDOnlineDictEntity item, DownloadEventHandler callback) {
        serverThread.createAndSendPauseMsg(index, item, callback);
    }
    
    public void asyncDeleleDownloadTask(int index, YDOnlineDictEntity item, DownloadEventHandler callback) {
        serverThread.createAndSendDeleteTaskMsg(index, item, callback);
    }
    
    /**
     * Calls arrive on mainHandler's thread, except quit, which comes from the storage receiver,
     * and replays, which run on activityJoin's caller.
     */
    public interface DownloadEventHandler {
        public void progressIncrease(int token, int index, int position);
        public void downloadFinish(int what, int index, boolean isSuccess);
        public void downloadPaused(int what, int index, int position);
        public void downloadTaskDeleted(int what, int index);
        public void quit();
    }
    
    /**
     * The callback is set right away and the join is also sent to the server thread, and the cached
     * results are replayed right away on the calling thread with the given callback. A null callback drops them, because the
     * cache is cleared either way.
     */
    public void activityJoin(DownloadEventHandler callback) {
        // The join message only repeats the assignments below on the server thread; the cache
        // replay does not wait for it.
        serverThread.SendActivityJoinMsg(callback);
        this.callback = callback;
        isActivityAlive = true;
        if (uiMsgCache.size() != 0) {
            // Replays results in the order they were cached. Progress entries are only present if
            // they were cached, which mainHandler never does for them.
            for (DownloadRetMessage msg : uiMsgCache) {
                if(msg != null) {
                    switch (msg.what) {
                    case DownloadManager.PROGRESS_INC_TOKEN:
                        if(callback != null)
                            callback.progressIncrease(PROGRESS_INC_TOKEN, msg.getIndex(), msg.getPosition());
                        break;
                    case DownloadManager.DOWNLOAD_FINISH_TOKEN:
                        if(callback != null)
                            callback.downloadFinish(DOWNLOAD_FINISH_TOKEN, msg.getIndex(), msg.isSuccess());
                        break;
                    case DownloadManager.PAUSE_DOWNLOAD_TOKEN:
                        if(callback != null) {
                            callback.downloadPaused(PAUSE_DOWNLOAD_TOKEN, msg.getIndex(), msg.getPosition());
                        }
                        break;
                    case DownloadManager.DELETE_TASK_TOKEN:
                        if(callback != null)
                            callback.downloadTaskDeleted(DELETE_TASK_TOKEN, msg.getIndex());
                        break;
                    default:
                        break;
                    }
                }
            }
            
        }
        uiMsgCache.clear();
    }
    
    /**
     * Unlike activityJoin, this changes nothing right away. Until the server thread handles the
     * message, results still go to the current callback.
     */
    public void activityLeave(DownloadEventHandler callback) {
        serverThread.SendActivityLeaveMsg(callback);
    }
    
    /**
     * Reads the map without the manager's lock. It returns false when no worker is mapped or after
     * destory has set the map to null.
     */
    public boolean isDownloading(int index) {
        boolean downloading = false;
        if ((workThreadPool != null) && (workThreadPool.get(index) != null)) {
            DownloadOfflineDictThread worker = workThreadPool.get(index);
            downloading = worker.isDownloading();
        } 
        return downloading;
    }
}
