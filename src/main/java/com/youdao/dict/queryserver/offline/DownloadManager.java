/*
 * Runs offline dictionary downloads across three threads: the public async methods queue requests
 * to a DictDownloadServer thread with its own Looper, which starts, cancels or deletes one
 * DownloadOfflineDictThread worker per list index. Results come back through mainHandler, which is
 * handed to each worker and also receives delete results. mainHandler passes results to the
 * registered DownloadEventHandler, or keeps them in uiMsgCache until activityJoin replays them.
 * activityJoin and activityLeave switch that delivery on and off. The singleton also listens for
 * external media broadcasts and pauses every download when storage goes away. destory cancels
 * workers, stops the server looper, unregisters the receiver and clears the singleton.
 */
package com.youdao.dict.queryserver.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.queryserver.offline.OfflineDict.Dict;
import com.youdao.dict.queryserver.offline.OnlineDictXmlHandler.YDOnlineDictEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 下载同步控制类 线程处理方案是
 * 
 * 主线程 --> 控制下载线程 --> 下载线程
 */
public class DownloadManager {
    /**
     * Message.what codes. START_DOWNLOAD_TOKEN, PAUSE_DOWNLOAD_TOKEN, DELETE_TASK_TOKEN,
     * ACTIVITY_JOIN and ACTIVITY_QUIT are read by the server thread's handler. PROGRESS_INC_TOKEN
     * through ERROR_TOKEN are read by mainHandler, so PAUSE and DELETE appear on both sides.
     */
    public static final int STATUS_CHANGE_TOKEN = 0;
    public static final int PROGRESS_INC_TOKEN = 1;
    public static final int DOWNLOAD_FINISH_TOKEN = 2;
    public static final int PAUSE_DOWNLOAD_TOKEN = 3;
    public static final int DELETE_TASK_TOKEN = 4;
    public static final int ACTIVITY_JOIN = 5;
    public static final int ACTIVITY_QUIT = 6;
    public static final int ERROR_TOKEN = 7;
    
    /**
     * Error subcodes carried in msg.arg1 of an ERROR_TOKEN message; mainHandler uses them to
     * choose the toast text.
     */
    public static final int NET_WORK_ERROR_TOKEN = 8;
    public static final int SDCARD_WRITE_ERROR_TOKEN = 9;
    public static final int READ_FILE_PERMISSION_DENY_TOKEN = 9;
    public static final int UNKNOWN_ERROR_TOKEN = 10;
    
    /**
     * Shares the value 0 with STATUS_CHANGE_TOKEN without a clash, because only the server
     * thread's handler reads it, and that handler's other codes are 3 through 6.
     */
    public static final int START_DOWNLOAD_TOKEN = 0;

    public final static String TAG = "DownloadManager";

    /**
     * Built by runMainHandler with the no-argument Handler constructor, so it dispatches on the
     * Looper of the thread that constructs the manager.
     */
    private Handler mainHandler;
    /**
     * Keyed by the index sent with each request, with at most one worker per index. destory sets
     * it to null, which is why every access checks for null first.
     */
    private HashMap<Integer, DownloadOfflineDictThread> workThreadPool = null;

    private static DownloadManager instance = null;
    private DictDownloadServer serverThread;

    /**
     * Written by activityJoin on the caller's thread and by the server thread's ACTIVITY_JOIN and
     * ACTIVITY_QUIT cases, and read by mainHandler; volatile makes each write visible across these
     * threads.
     */
    private volatile DownloadEventHandler callback;
    private volatile boolean isActivityAlive = false;
    
    /**
     * Results that mainHandler could not deliver because no activity had joined; activityJoin
     * replays them in arrival order and then empties the list.
     */
    private List<DownloadRetMessage> uiMsgCache = new ArrayList<DownloadRetMessage>();
    
    private BroadcastReceiver mSDCardStateChangeListener;
    
    /**
     * Registers on the application context, so the receiver outlives any single activity. The
     * "file" data scheme is required because these media broadcasts carry a file URI for the mount
     * point; without it the filter would match none of them.
     */
    private void createSDCardStateChangeListener(){
        mSDCardStateChangeListener = new BroadcastReceiver(){
            public void onReceive (Context context, Intent intent){
                pauseAllDownload();
            }
        };
        
        IntentFilter iF = new IntentFilter();
        iF.addDataScheme("file");
        iF.addAction(Intent.ACTION_MEDIA_REMOVED);   //外存卸出
        iF.addAction(Intent.ACTION_MEDIA_UNMOUNTED); //外存
        iF.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        iF.addAction(Intent.ACTION_MEDIA_SHARED);
        iF.addAction(Intent.ACTION_MEDIA_EJECT);
        DictApplication.getInstance().getApplicationContext().registerReceiver(mSDCardStateChangeListener, iF);
    }
    
    /**
     * destory calls this once per instance; unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered.
     */
    private void removeSDCardStateChangeListener(){
        DictApplication.getInstance().getApplicationContext().unregisterReceiver(mSDCardStateChangeListener);
    }
    
    /**
     * UI callback. In each method the first int is the token that caused the call and index is the
     * caller's list position. pauseAllDownload calls quit after external media is removed.
     */
    public interface DownloadEventHandler {

        public void progressIncrease(int what, int index, int persent);

        public void downloadFinish(int what, int index, boolean success);

        public void downloadPaused(int token, int index, int persent);

        public void downloadTaskDeleted(int token, int index);

        public void quit();

    }
    
    /**
     * Directory for partial downloads under the settings root; deleteTask removes the file named
     * item.file + ".temp" from here.
     */
    public static String downloadPath() {
        return DictSetting.rootDir() + "downloadTemp/";
    }


    /**
     * mainHandler must exist before the server thread starts, because that thread creates workers
     * with it. When the constructor returns, the server may not have built its handler yet;
     * requests sent before then are buffered.
     */
    public DownloadManager() {
        runMainHandler();

        workThreadPool = new HashMap<Integer, DownloadOfflineDictThread>();
        serverThread = new DictDownloadServer();
        serverThread.start();
        
        createSDCardStateChangeListener();
    }

    /**
     * Lazily creates the singleton. The first call must come from a thread with a Looper, such as
     * the UI thread, or the Handler constructor in runMainHandler throws. After destory, the next
     * call builds a fresh manager.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Every message's obj is cast to DownloadRetMessage. Callbacks and toasts therefore run on the
     * thread that owns mainHandler.
     */
    private void runMainHandler() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DownloadRetMessage ret = (DownloadRetMessage) msg.obj;
                // Progress updates and error toasts always pass through. Every other result is
                // delivered only while an activity has joined and a callback is set; otherwise it
                // is kept in uiMsgCache for activityJoin to replay.
                if(isActivityAlive && callback != null
                || msg.what == PROGRESS_INC_TOKEN || msg.what == ERROR_TOKEN){
                    switch (msg.what) {
                        // Progress also reaches the callback after activityLeave, because
                        // ACTIVITY_QUIT stores the leaving callback instead of clearing it. With a
                        // null callback the update is lost, not cached.
                        case PROGRESS_INC_TOKEN:
                            if (callback != null) {
                                callback.progressIncrease(
                                        PROGRESS_INC_TOKEN,
                                        ret.getIndex(), ret.getPosition());
                            }
                            break;
                        case PAUSE_DOWNLOAD_TOKEN:
                            if (callback != null) {
                                callback.downloadPaused(PAUSE_DOWNLOAD_TOKEN,
                                        ret.getIndex(), ret.getPosition());
                            }
                            break;
                        case DELETE_TASK_TOKEN:
                            if (callback != null) {
                                callback.downloadTaskDeleted(
                                        DELETE_TASK_TOKEN, ret.getIndex());
                            }
                            break;
                        case DOWNLOAD_FINISH_TOKEN:
                            if (callback != null) {
                                callback.downloadFinish(
                                        DOWNLOAD_FINISH_TOKEN,
                                        ret.getIndex(), ret.isSuccess());
                            }
                            break;
                        // Shows a long toast chosen by msg.arg1; any other arg1 shows nothing.
                        // READ_FILE_PERMISSION_DENY_TOKEN equals SDCARD_WRITE_ERROR_TOKEN (both
                        // 9), so it takes the I/O toast branch.
                        case ERROR_TOKEN:
                            switch (msg.arg1) {
                                case NET_WORK_ERROR_TOKEN:
                                    Toast.makeText(
                                            DictApplication.getInstance(),
                                            R.string.download_dict_fail_tip,
                                            Toast.LENGTH_LONG).show();
                                    break;
                                case SDCARD_WRITE_ERROR_TOKEN:
                                    Toast.makeText(
                                            DictApplication.getInstance(),
                                            R.string.notify_ioexception,
                                            Toast.LENGTH_LONG).show();
                                    break;
                                case UNKNOWN_ERROR_TOKEN:
                                    Toast.makeText(
                                            DictApplication.getInstance(),
                                            R.string.notify_unknown_exception,
                                            Toast.LENGTH_LONG).show();
                                    break;
                            }
                            break;

                        // The base Handler.handleMessage does nothing, so unknown codes that pass
                        // the gate are dropped, not cached.
                        default:
                            super.handleMessage(msg);
                    }   
                }else{
                    // ERROR_TOKEN results never reach this cache, since their toasts need no
                    // callback.
                    uiMsgCache.add(ret);
                }
            }
        };
    }

    /**
     * Runs on the server thread for START_DOWNLOAD_TOKEN. It is synchronized with
     * pauseAllDownload, which is called from the broadcast receiver, so the map is never iterated
     * while it is being changed. It does nothing once destory has set the map to null.
     */
    private synchronized void downloadDict(DownloadMessage msg) {
        Integer key = msg.getIndex();
        // A request for an index that already has a worker replaces its map entry with a new
        // worker. The earlier thread is cancelled if unfinished.
        if (workThreadPool != null
                && workThreadPool.get(key) != null) {
            DownloadOfflineDictThread old = workThreadPool.remove(key);
            // A finished worker needs no cancel and is simply dropped, so a repeat request after
            // completion starts a new download.
            if (!old.isFinished()) {
                old.cancleDownload();
            }

            // The new worker gets mainHandler, so its results pass through the same delivery gate
            // as every other result.
            DownloadOfflineDictThread worker = new DownloadOfflineDictThread(
                    msg, mainHandler);
            worker.start();
            workThreadPool.put(key, worker);

        } else if (workThreadPool != null) {
            DownloadOfflineDictThread worker = new DownloadOfflineDictThread(
                    msg, mainHandler);
            worker.start();
            workThreadPool.put(key, worker);
        }
    }
    
    /**
     * Cancels unfinished workers, interrupts all of them, empties the map, and then calls quit on
     * the current callback, even when no activity has joined. Afterwards isDownloading is false
     * for every index, and the next request for an index starts a fresh worker.
     */
    private synchronized void pauseAllDownload(){
        Iterator<Map.Entry<Integer, DownloadOfflineDictThread>> iterator;
        if (workThreadPool != null) {
            iterator = workThreadPool.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, DownloadOfflineDictThread> en = iterator
                        .next();
                DownloadOfflineDictThread work = en.getValue();

                if (!work.isFinished()) {
                    work.cancleDownload();
                }
                // Finished workers are interrupted too; interrupting a thread that has already
                // ended has no effect.
                work.interrupt();
            }
            workThreadPool.clear();
        }
        if (callback != null) {
            callback.quit();
        }
    }

    /**
     * Only cancels. The worker stays in the map, so isDownloading still asks it, and a later
     * download request for the same index replaces it. An index with no worker is ignored, and
     * this method posts no result itself.
     */
    private void pauseDownLoad(DownloadMessage msg) {
        Integer key = msg.getIndex();
        if (workThreadPool != null
                && workThreadPool.get(key) != null) {
            DownloadOfflineDictThread work = workThreadPool
                    .get(key);

            work.cancleDownload();
        }
    }

    /**
     * Used when no worker holds the index. It deletes the partial file, for example rootDir() +
     * "downloadTemp/x.temp" when item.file is x, and File.delete just returns false if the file is
     * absent. Then it removes the provider row whose id equals item.id and posts DELETE_TASK_TOKEN
     * to mainHandler. item must be non-null.
     */
    private void deleteTask(DownloadMessage msg) {
        YDOnlineDictEntity item = msg.getDownDetialItem();
        File file = new File(downloadPath() + item.file + ".temp");
        file.delete();

        DictOfflineDictProvider.getInstance().delete(Dict.CONTENT_URI,
                "id=?", new String[] { String.valueOf(item.id) });

        DownloadRetMessage ret = new DownloadRetMessage(msg.getIndex(),
                0, msg.getCallBack(), DELETE_TASK_TOKEN);
        Message newMsg = new Message();
        newMsg.what = DELETE_TASK_TOKEN;
        newMsg.obj = ret;
        mainHandler.sendMessage(newMsg);
    }

    /**
     * If a worker exists for the index, deletion is handed to that worker and its map entry is
     * left in place; otherwise the file and row are removed here through deleteTask.
     */
    private void deleteDownload(DownloadMessage msg) {
        Integer key = msg.getIndex();

        if (workThreadPool != null
                && workThreadPool.get(key) != null) {
            DownloadOfflineDictThread work = workThreadPool
                    .get(key);
            work.deleteDownload();
        } else {
            deleteTask(msg);
        }
    }

    /**
     * Unlike pauseAllDownload, this cancels unfinished workers without interrupting them and calls
     * no callback. Afterwards the server handler is null, so requests sent to this instance are
     * only buffered and never run.
     */
    public void destory() {
        Iterator<Map.Entry<Integer, DownloadOfflineDictThread>> iterator;
        if (workThreadPool != null) {
            iterator = workThreadPool.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, DownloadOfflineDictThread> en = iterator
                        .next();
                DownloadOfflineDictThread work = en.getValue();

                if (!work.isFinished()) {
                    work.cancleDownload();
                }
            }
            workThreadPool.clear();
            workThreadPool = null;
        }

        if (serverThread != null) {
            serverThread.quit();
        }
        
        removeSDCardStateChangeListener();
        instance = null;
    }

    /**
     * Each async method only wraps its arguments and queues them for the server thread; the work
     * and any callback happen later on other threads.
     */
    public void asyncDownloadDict(int index, YDOnlineDictEntity item,
            DownloadEventHandler callback) {
        serverThread.createAndSendDownloadMsg(index, item, callback);
    }

    public void asyncPauseDict(int index, YDOnlineDictEntity item,
            DownloadEventHandler callback) {
        serverThread.createAndSendPauseMsg(index, item, callback);
    }

    public void asyncDeleleDownloadTask(int index, YDOnlineDictEntity item,
            DownloadEventHandler callback) {
        serverThread.createAndSendDeleteTaskMsg(index, item, callback);
    }

    /**
     * The callback is set right away and the join is also sent to the server thread, and the
     * cached results are replayed right here on the calling thread.
     */
    public void activityJoin(DownloadEventHandler callback) {
        // The join is also queued, so a not-yet-handled ACTIVITY_QUIT ahead of it can set
        // isActivityAlive back to false until the server thread reaches this join.
        serverThread.SendActivityJoinMsg(callback);
        this.callback = callback;
        isActivityAlive = true;
        // 缓存队列不为空时，把界面离开期间缓存的消息交给新加入的界面
        if(uiMsgCache.size() != 0){
            for(DownloadRetMessage msg : uiMsgCache){
                if(msg != null){
                    switch(msg.what){
                    case PROGRESS_INC_TOKEN:
                        if (callback != null) {
                            callback.progressIncrease(
                                    PROGRESS_INC_TOKEN,
                                    msg.getIndex(), msg.getPosition());
                        }
                        break;
                    case PAUSE_DOWNLOAD_TOKEN:
                        if (callback != null) {
                            callback.downloadPaused(PAUSE_DOWNLOAD_TOKEN,
                                    msg.getIndex(), msg.getPosition());
                        }
                        break;
                    case DELETE_TASK_TOKEN:
                        if (callback != null) {
                            callback.downloadTaskDeleted(
                                    DELETE_TASK_TOKEN, msg.getIndex());
                        }
                        break;
                    case DOWNLOAD_FINISH_TOKEN:
                        if (callback != null) {
                            callback.downloadFinish(
                                    DOWNLOAD_FINISH_TOKEN,
                                    msg.getIndex(), msg.isSuccess());
                        }
                        break;    
                    }
                }
            }
        }
        // Cleared even when the callback is null, so each cached result is replayed at most once.
        uiMsgCache.clear();
    }
    
    /**
     * Only queues ACTIVITY_QUIT. isActivityAlive turns false when the server thread handles it, so
     * results arriving before then are still delivered. The given callback replaces the current
     * one; it is not set to null.
     */
    public void activityLeave(DownloadEventHandler callback){
        serverThread.SendActivityLeaveMsg(callback);
    }

    /**
     * Command thread whose Handler processes download, pause, delete, join and leave requests one
     * at a time, in the order they were sent.
     */
    private class DictDownloadServer extends Thread {
        private Handler handler = null;
        private ArrayList<Message> msgCache = new ArrayList<Message>();

        public DictDownloadServer() {
        }

        /**
         * handler stays null until run() has prepared its Looper, so earlier messages are buffered
         * here. They are flushed as soon as run() creates the handler, ahead of any later message, which
         * keeps them in order. After quit() the handler is null again, so later messages only
         * accumulate here.
         */
        private synchronized void sendMessage(Message msg) {
            if (handler != null) {
                for (int i = 0; i < msgCache.size(); i++) {
                    Message m = msgCache.get(i);
                    handler.sendMessage(m);
                }
                msgCache.clear();
                handler.sendMessage(msg);
            } else {
                msgCache.add(msg);
            }
        }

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

        /**
         * The server handler routes DELETE_TASK_TOKEN to deleteDownload, which chooses between the
         * index's worker and deleteTask.
         */
        public void createAndSendDeleteTaskMsg(int index,
                YDOnlineDictEntity item, DownloadEventHandler callback) {
            DownloadMessage downMsg = new DownloadMessage(index, item, callback);
            Message msg = new Message();
            msg.what = DELETE_TASK_TOKEN;
            msg.obj = downMsg;
            sendMessage(msg);
        }
        
        public void SendActivityLeaveMsg(DownloadEventHandler callback){
            // The ACTIVITY_QUIT and ACTIVITY_JOIN cases read only the callback, so index 0 and a
            // null item are never examined.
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

        /**
         * Looper.prepare must come before creating the Handler, because the Handler binds to the
         * current thread's Looper. The buffered messages are flushed under the same lock as
         * sendMessage, so none is posted out of order, and then Looper.loop blocks until quit.
         */
        public void run() {
            Looper.prepare();
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case START_DOWNLOAD_TOKEN: {
                            DownloadMessage downMsg = (DownloadMessage) msg.obj;
                            downloadDict(downMsg);
                        }
                            break;
                        case PAUSE_DOWNLOAD_TOKEN: {
                            DownloadMessage downMsg = (DownloadMessage) msg.obj;
                            pauseDownLoad(downMsg);
                        }
                            break;
                        case DELETE_TASK_TOKEN: {
                            DownloadMessage downMsg = (DownloadMessage) msg.obj;
                            deleteDownload(downMsg);
                        }
                            break;
                        case ACTIVITY_JOIN: {
                            DownloadMessage downMsg = (DownloadMessage) msg.obj;
                            // Stores the callback and flag on the outer manager, where
                            // mainHandler's delivery gate reads them.
                            callback = downMsg.getCallBack();
                            isActivityAlive = true;
                        }
                        break;
                        case ACTIVITY_QUIT:{
                            DownloadMessage downMsg = (DownloadMessage) msg.obj;
                            callback = downMsg.getCallBack();
                            isActivityAlive = false;
                        }
                        break;
                    }
                }

            };
            synchronized (this) {
                for (int i = 0; i < msgCache.size(); i++) {
                    handler.sendMessage(msgCache.get(i));
                }
                msgCache.clear();
            }
            Looper.loop();
        }

        /**
         * Looper.quit stops the loop and discards messages still queued. If run has not created
         * the handler yet, this does nothing.
         */
        public void quit() {
            if (handler != null) {
                handler.getLooper().quit();
                handler = null;
            }
        }
    }

    /**
     * Result record posted to mainHandler and kept in uiMsgCache. what repeats the Message.what so
     * that cached entries can be replayed without their Message. isSuccess starts true and only
     * setSuccess changes it.
     */
    public static class DownloadRetMessage {
        private int index;
        private int position;
        private DownloadEventHandler handler;
        private boolean isSuccess = true;
        private int what;

        public DownloadRetMessage(int index, int pos,
                DownloadEventHandler callback, int what) {
            this.index = index;
            this.position = pos;
            this.handler = callback;
            this.what = what;
        }

        public int getIndex() {
            return this.index;
        }

        public int getPosition() {
            return this.position;
        }

        public DownloadEventHandler getCallBack() {
            return handler;
        }
        
        public void setSuccess(boolean b){
            this.isSuccess = b;
        }
        
        public boolean isSuccess(){
            return this.isSuccess;
        }
        
        public int getWhat(){
            return what;
        }
    }

    /**
     * Request record carried from the async methods to the server thread. toString dereferences
     * item, so it needs a non-null item, but join and leave messages carry null.
     */
    public static class DownloadMessage {
        private int index;
        private DownloadEventHandler handler;
        private YDOnlineDictEntity item;

        public DownloadMessage(int idx, YDOnlineDictEntity item,
                DownloadEventHandler callback) {
            index = idx;
            handler = callback;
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
        
        public String toString(){
            String text =   "index = " + index + "\n"
                          + "item = " + item.toString();
            return text;
        }
    };
    
    /**
     * Returns false for an index with no worker, after destory, and after pauseAllDownload has
     * emptied the map. A paused worker stays in the map, so for it the answer comes from that
     * worker's own isDownloading.
     */
    public boolean isDownloading(int index){
        boolean ret = false;
        
        if(workThreadPool != null && workThreadPool.get(index) != null){
            DownloadOfflineDictThread work = workThreadPool.get(index);
            ret = work.isDownloading();
        }
        
        return ret;
    }
}
