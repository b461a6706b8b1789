package com.youdao.dict.offlinedict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.offlinedict.OfflineDict.Dict;
import com.youdao.dict.parser.OnlineDictXmlHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The what codes posted to the handler are 1 progress, 2 finish, 3 pause, 4 delete, 7 network
 * error and 8 I/O error. For codes 1 to 4 the status argument of each DownloadRetMessage matches
 * its what.
 */
public class DownloadOfflineDictThread extends Thread {
    private DownloadManager.DownloadMessage msg;
    private Handler handler;
    private Context mainContext;
    private HttpClientUtils.HttpApnSetting apnSetting;
    /**
     * The application context supplies both mainContext and the APN setting applied to every
     * HttpClient. msg supplies the dictionary entry, plus the index and callback echoed in every
     * handler message.
     */
    public DownloadOfflineDictThread(DownloadManager.DownloadMessage msg, Handler handler) {
        this.msg = msg;
        this.handler = handler;
        this.apnSetting = new HttpClientUtils.HttpApnSetting(DictApplication.getInstance()
                .getApplicationContext());
        mainContext = DictApplication.getInstance().getApplicationContext();
    }

    /**
     * Response stream and temp-file stream of the current download; each downloadFile call assigns
     * both.
     */
    private InputStream in;
    private OutputStream out;
    private boolean isFinished = false;
    /**
     * Set from other threads by cancleDownload or deleteDownload and polled by the copy loop after
     * every read; volatile so the worker sees the write.
     */
    private volatile boolean isInterupted = false;
    /**
     * Once the loop stops early, this selects the delete branch instead of the pause branch.
     */
    private volatile boolean isDelete = false;
    /**
     * True while run is executing; deleteDownload uses it to decide whether it must clean up by
     * itself.
     */
    private volatile boolean isRunning = false;

    public final static String DOWN_FLAG_BEGIN = "begin";
    public final static String DOWN_FLAG_RESUME = "resume";
    public final static String DOWN_FLAG_FINISH = "finish";
    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout, so a stalled
     * read can keep the loop from seeing a cancel for up to this long.
     */
    public final static int TIME_OUT = 30000;
    private final static String TAG = "DownloadOfflineDictThread";

    public final static String DOWN_LOAD_PATH = DictSetting.ROOT_DIR
            + "downloadTemp/";
    /**
     * Finished dictionaries are moved here under their plain file name, which is also the path
     * stored in the row.
     */
    public final static String OFFLINE_DICT_PATH = DictSetting.ROOT_DIR
            + "offlinedict/";
    /*
     * 对于MD5校验，有三种状态：0、1和2， 0表示还没有计算MD5，1表示MD5和索引中的相同，2表示MD5和索引中的不同。
     */
    private int MD5_NOT_CACULATE = 0;
    private int MD5_EQUAL = 1;
    private int MD5_NOT_EQUAL = 2;
    /**
     * Holds the result of the first isDownloadComplete call on this instance; later calls reuse
     * it, and a failed rename forces it to MD5_NOT_EQUAL.
     */
    private int iMD5Equal = MD5_NOT_CACULATE;

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isDownloading() {
        return isRunning;
    }

    /**
     * Points the thread at another entry and clears the finish and interrupt flags; isDelete and
     * the cached MD5 result keep their values.
     */
    public void setTask(DownloadManager.DownloadMessage msg) {
        isFinished = false;
        isInterupted = false;
        this.msg = msg;
    }

    /**
     * Only logs and interrupts the Thread; isInterupted is not set, so the copy loop is stopped
     * through cancleDownload or deleteDownload.
     */
    public void interrupt() {
        Log.d(TAG, "the worker: " + msg.getIndex() + " is interrupted");
        super.interrupt();
    }

    /**
     * Any exception from downloadFile lands here. A stop through cancel or delete throws a plain
     * Exception with isInterupted set, so it is only logged. Other failures post a pause message,
     * and socket or I/O errors also record the row as partial and post code 7 or 8.
     */
    public void run() {
        isRunning = true;
        try {
            downloadFile();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
            if (isInterupted) {
                Log.d(TAG, "the worker: " + msg.getIndex() + " is quitting...");
            } else {
                this.sendPauseMessage();
            }
            if (e instanceof SocketTimeoutException
                    || e instanceof SocketException) {
                // A socket error after the temp file already reached item.size leaves the row
                // alone and sends no network error.
                if (isPartialfile()) {
                    Log.d(TAG, "encount network error and the download unfinish!"
                            + e.getMessage());
                    updateDateBaseRecord(Dict.DICT_STATUS_PARTIAL);
                    notifyNetworkError();
                }

            } else if (e instanceof IOException
                    || e instanceof FileNotFoundException) {
                // A failed download-directory check, an invalid file name and an HTTP status other
                // than 200 or 206 all arrive here as IOException.
                Log.d(TAG, "encount io error and the download unfinish!");
                updateDateBaseRecord(Dict.DICT_STATUS_PARTIAL);
                NotifyIOException();
            } 
            
            isRunning = false;
        }
        isRunning = false;
        super.run();
    }

    /*
     * 通知网络出错
     */
    private void notifyNetworkError() {
        handler.sendEmptyMessage(7);
    }

    /*
     * 通知IO操作出错
     */

    private void NotifyIOException() {
        handler.sendEmptyMessage(8);
    }

    /*
     * 下载过程中向handle发送进度消息，handle至更新UI
     */
    private void sendProgresssMessage(int index) {
        OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
        // Percent of item.size now in the temp file, rounded to nearest: 250000 of 500000 bytes
        // gives 50.0 + 0.5, cast to 50. A temp file longer than item.size is capped at 100.
        int pos = (int) (((float) getFileLength() / (float) item.size) * 100 + 0.5);
        if (pos > 100) {
            pos = 100;
        }
        DownloadManager.DownloadRetMessage ret = new DownloadManager.DownloadRetMessage(msg.getIndex(), pos,
                msg.getCallBack(), 1);
        Message m = new Message();
        m.what = 1;
        m.obj = ret;
        handler.sendMessage(m);
    }

    private boolean isDownloadComplete() {
        // The temp file is hashed only on the first call; a null hash counts as a mismatch.
        if (iMD5Equal == MD5_NOT_CACULATE) {
            OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
            String tmpFilePath = DOWN_LOAD_PATH + item.file + ".temp";
            String fileMD5 = Util.getFileMD5(tmpFilePath);
            String md5 = item.md5;
            Log.d(TAG, "fileMD5 = " + fileMD5 + " md5 = " + md5);
            if (fileMD5 != null && fileMD5.equals(md5)) {
                iMD5Equal = MD5_EQUAL;
                return true;
            } else {
                iMD5Equal = MD5_NOT_EQUAL;
                return false;
            }
        } else {
            return iMD5Equal == MD5_EQUAL;
        }
    }

    /*
     * 下载完毕后向handle发送的消息，handle至更新UI
     */
    private void sendFinishMessage() {
        OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
        // Set before the message is sent, so isFinished is already true when the handler reacts.
        isFinished = true;
        DownloadManager.DownloadRetMessage ret = new DownloadManager.DownloadRetMessage(msg.getIndex(), 0,
                msg.getCallBack(), 2);
        // Reads the cached MD5 result. updateDateBaseRecord has already set it, including the
        // forced mismatch after a failed rename.
        ret.setSuccess(isDownloadComplete());
        Message m = new Message();
        m.what = 2;
        m.obj = ret;
        handler.sendMessage(m);

        // After the UI is told, a finish request is posted to the server. Its response is ignored,
        // failures are only logged, and the connection manager is shut down either way.
        String url = String.format(DictSetting.DOWN_LOAD_URL_FORMAT,
                DOWN_FLAG_FINISH, item.file);
        url += DictApplication.getInstance().getCommonUrlInfo();
        HttpPost request = new HttpPost(url);
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        apnSetting.setApn(httpClient);

        try {
            httpClient.execute(request);
        } catch (ClientProtocolException e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /*
     * 下载暂停向handle发送的消息，handle至更新UI
     */
    private void sendPauseMessage() {
        isFinished = false;
        // The position sent is the temp file's byte length, cast to int.
        DownloadManager.DownloadRetMessage ret = new DownloadManager.DownloadRetMessage(msg.getIndex(),
                (int) downloadPosition(), msg.getCallBack(),
                3);
        Message m = new Message();
        m.what = 3;
        m.obj = ret;
        handler.sendMessage(m);
    }

    /**
     * Same shape as the pause message, with code 4 instead of 3.
     */
    private void sendTaskDeleteMessage() {
        isFinished = false;
        DownloadManager.DownloadRetMessage ret = new DownloadManager.DownloadRetMessage(msg.getIndex(),
                (int) downloadPosition(), msg.getCallBack(),
                4);
        Message m = new Message();
        m.what = 4;
        m.obj = ret;
        handler.sendMessage(m);
    }

    /**
     * Failures are thrown for run to handle. A cancel or delete ends with a plain Exception after
     * the row and the UI are updated; normal completion returns.
     */
    private void downloadFile() throws Exception {
        /*
         * 下载有几种情况，1、全新的一个下载，没有开始下载过。 2、以前下载过，但是有的时候被意外中断了。 3、正常下载中暂停。
         * 4、以前下载暂停，现在重新开始下载。 5、以前从来没有下载过，而且已经下载完毕。
         */

        if (!com.youdao.dict.queryserver.offline.OfflineDictManager.checkOfflineDictDownDir()) {
            throw new IOException("offline dict download encount IOException");
        }
        /*
         * 数据库的结构是： id int 字典定义唯一ID， name String 字典名称， type int 字典类型， file String
         * 文件名称， size long 文件大小， num long 单词总数, md5 String md5检验值。
         * down_status int 下载状态
         */
        OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
        // Both the temp path and the final path must resolve inside their directories before any
        // row is written or file opened.
        if (!isInsideDir(DOWN_LOAD_PATH, DOWN_LOAD_PATH + item.file + ".temp")
                || !isInsideDir(OFFLINE_DICT_PATH, OFFLINE_DICT_PATH + item.file)) {
            throw new IOException("offline dict file name is invalid");
        }
        // Ensures a row exists, so the later updateDateBaseRecord call has one to update.
        insertRecordIntoDatabase();
        String filename = item.file;
        int downStatus = item.down_status;
        long totalFileLength = item.size;
        String url = null;
        // The begin flag is used only for an entry with no recorded status and no non-empty temp
        // file; every other case is requested as a resume.
        if (downStatus == Dict.DICT_STATUS_NONE
                && !isTmpFileExist()) {
            url = String.format(DictSetting.DOWN_LOAD_URL_FORMAT,
                    DOWN_FLAG_BEGIN, filename);
        } else {
            url = String.format(DictSetting.DOWN_LOAD_URL_FORMAT,
                    DOWN_FLAG_RESUME, filename);
        }

        url += DictApplication.getInstance().getCommonUrlInfo();
        Log.d(TAG, "url:" + url);
        HttpPost request = new HttpPost(url);

        // A partial row with no temp file sends bytes=0-, because getFileLength returns 0 for a
        // missing file.
        if ((downStatus == Dict.DICT_STATUS_PARTIAL)
                || isTmpFileExist()) {
            /*
             * 断点续传，从临时文件的当前长度处继续下载
             */
            request.addHeader("Range", "bytes=" + getFileLength() + "-");
            Log.d(TAG, "Range : bytes=" + getFileLength() + "-");
        }

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        apnSetting.setApn(httpClient);
        HttpResponse response = httpClient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        // Any status besides 200 and 206 is treated as an I/O failure, which run records as
        // partial with code 8.
        if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
            request.abort();
            httpClient.getConnectionManager().shutdown();
            throw new IOException("offline dict download encount IOException");
        }
        in = response.getEntity().getContent();
        // ContentLength is only logged.
        long ContentLength = response.getEntity().getContentLength();
        // Append mode is used for a partial reply: the Range offset above is the current temp
        // length, so new bytes must follow the existing ones. A full reply carries the whole
        // file, so it is written from the start.
        out = new FileOutputStream(DOWN_LOAD_PATH + filename + ".temp",
                statusCode == HttpStatus.SC_PARTIAL_CONTENT);

        byte b[] = new byte[1024];
        // Every read is inside the try, and its IOException propagates with its original type.
        // The output stream is flushed and closed either way.
        int position;
        long temp = 0;

        Log.d(TAG, "totalFileLength = " + totalFileLength + " ContentLength = "
                + ContentLength);
        try {
            position = in.read(b);
            // read returns -1 at end of stream, and the flag is checked only between reads.
            while ((position) > 0 && !isInterupted) {
                out.write(b, 0, position);
                temp += position;
                /*
                 * 以百分点为单位通知
                 */
                if (temp >= totalFileLength / 100) {

                    sendProgresssMessage(msg.getIndex());
                    temp = 0;
                }
                position = in.read(b);
                Thread.yield();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            out.flush();
            out.close();
        }

        // On a stop, abort drops the connection instead of closing the stream, so the rest of the
        // body is not read.
        if (!isInterupted) {
            in.close();
        } else {
            request.abort();
            in = null;
        }
        httpClient.getConnectionManager().shutdown();

        Log.d(TAG, "end file operation");
        Log.d(TAG, "isInterupted = " + isInterupted + " isPartialfile = "
                + isPartialfile() + " isDelete = " + isDelete);

        // A stop after the temp file already reached item.size takes the finish path. The else
        // branch also runs when the stream ended short without a stop; the MD5 check in
        // updateDateBaseRecord then deletes the temp file and the row.
        if (isInterupted && isPartialfile()) {

            /*
             * 中断状态有，1、临时暂停 2、删除该任务
             */
            if (!isDelete) {
                downStatus = Dict.DICT_STATUS_PARTIAL;
                Log.d(TAG, "the down load job was cancled!");
                updateDateBaseRecord(downStatus);
                this.sendPauseMessage();
            } else {
                downStatus = Dict.DICT_STATUS_NONE;
                Log.d(TAG, "the down load job was deleted!");
                updateDateBaseRecord(downStatus);
                sendTaskDeleteMessage();
            }

            throw new Exception("the down load job was cancled!");
        } else {
            // The row update, MD5 check and file move happen before sendFinishMessage, so its
            // success flag reflects them.
            isFinished = true;
            downStatus = Dict.DICT_STATUS_FINISH;
            updateDateBaseRecord(downStatus);
            sendFinishMessage();
        }

    }

    /**
     * Compares canonical paths, so "..", symlinks and repeated separators are resolved first. The
     * appended separator makes a sibling such as downloadTemp2/x fail against downloadTemp/. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Also true when the temp file is missing and item.size is not zero, since File.length returns
     * 0 in that case.
     */
    private boolean isPartialfile() {
        OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
        File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
        return file.length() != item.size;
    }

    private long getFileLength() {
        OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
        File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
        if (file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

    /**
     * Gives the same value as getFileLength, because File.length already returns 0 for a missing
     * file.
     */
    private long downloadPosition() {
        OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
        File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
        return file.length();
    }

    /**
     * An empty temp file counts as absent, so a fresh download uses the begin flag.
     */
    private boolean isTmpFileExist() {
        OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
        File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
        return file.exists() && file.length() > 0;
    }

    /**
     * New rows start as partial at position 0 and unused, with the path set to the final location.
     * An existing row for the same dictionary id is left unchanged, and a failed insert is logged
     * while the download carries on.
     */
    private void insertRecordIntoDatabase() {
        OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
        if (isDictRecordExist(item.id)) {
            Log.d(TAG, "record already exist!");
        } else {
            Log.d(TAG, "begin insert data into database");
            ContentValues value = new ContentValues();
            value.put(Dict.DICT_ID, item.id);
            value.put(Dict.DICT_NAME, item.name);
            value.put(Dict.DICT_TYPE, item.type);
            value.put(Dict.DICT_FILE, item.file);
            value.put(Dict.DICT_SIZE, item.size);
            value.put(Dict.DICT_NUM, item.num);
            value.put(Dict.DICT_PATH, OFFLINE_DICT_PATH + item.file);
            value.put(Dict.DICT_MD5, item.md5);
            value.put(Dict.DICT_DOWNLOAD_STATUS,
                    Dict.DICT_STATUS_PARTIAL);
            value.put(Dict.DICT_DOWNLOAD_POSITION, 0);
            value.put(Dict.DICT_IS_USED, Dict.DICT_USAGE_UNUSED);
            try {
                DictOfflineDictProvider.getInstance().insert(
                        Dict.CONTENT_URI, value);
            } catch (SQLException e) {
                Log.d(TAG, "insert failed : " + e.toString());
            }
        }
    }

    /**
     * Records the temp length as the position and writes the state into the row matched by
     * dictionary id, copying the other columns from the current row. With no row, nothing is
     * written and no file is moved or deleted. NONE deletes the row and the temp file. FINISH
     * marks the row used, then either installs the file or, on an MD5 mismatch, deletes the temp
     * file and the row.
     */
    private void updateDateBaseRecord(int state) {
        OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
        long download_pos = 0;
        File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
        if (file.exists()) {
            download_pos = file.length();
        }

        Cursor c = DictOfflineDictProvider.getInstance().query(
                Dict.CONTENT_URI, null, Dict.DICT_ID + "=?",
                new String[] { String.valueOf(item.id) }, null);
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return;
        }
        c.moveToFirst();
        // Column 0 is _id, so the update is keyed on _id while the lookup uses the dictionary id.
        int id = c.getInt(Dict.ID_COLUMN);
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, values);
        values.put(Dict.DICT_DOWNLOAD_STATUS, state);
        values.put(Dict.DICT_DOWNLOAD_POSITION, download_pos);
        if (state == Dict.DICT_STATUS_FINISH) {
            values.put(Dict.DICT_IS_USED, Dict.DICT_USAGE_USED);
        }
        // The cursor is closed before the write, because values already holds a copy of the row.
        c.close();
        if (state == Dict.DICT_STATUS_NONE) {
            if (DictOfflineDictProvider.getInstance().delete(
                    Dict.CONTENT_URI, Dict.DICT_ID + "=?",
                    new String[] { String.valueOf(item.id) }) == 1) {
                Log.d(TAG, "delete job " + msg.toString() + " sucessed!");
            } else {
                Log.d(TAG, "delete job " + msg.toString() + " failed!");
            }
        } else {
            DictOfflineDictProvider.getInstance().update(
                    Dict.CONTENT_URI, values, Dict._ID + "=?",
                    new String[] { String.valueOf(id) });
        }

        if (state == Dict.DICT_STATUS_FINISH) {
            /*
             * 下载完毕，则重命名文件，并移动到OFFLINE_DICT_PATH路径
             */
            if (isDownloadComplete()) {
                // Any previously installed file with the same name is removed before the rename.
                File oldFile = new File(OFFLINE_DICT_PATH + item.file);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                if (file.renameTo(new File(OFFLINE_DICT_PATH + item.file))) {
                    Log.d(TAG,
                            "download finished! rename and mv the file completed, the file is "
                                    + file.getAbsolutePath());
                } else {
                    // The row goes back to PARTIAL and the finish message reports a failure.
                    iMD5Equal = MD5_NOT_EQUAL;
                    values.put(Dict.DICT_DOWNLOAD_STATUS, Dict.DICT_STATUS_PARTIAL);
                    values.put(Dict.DICT_IS_USED, Dict.DICT_USAGE_UNUSED);
                    DictOfflineDictProvider.getInstance().update(Dict.CONTENT_URI, values,
                            Dict._ID + "=?", new String[] { String.valueOf(id) });
                }
            } else {
                File oldFile = new File(DOWN_LOAD_PATH + item.file + ".temp");
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                DictOfflineDictProvider.getInstance().delete(
                        Dict.CONTENT_URI, Dict.DICT_ID + "=?",
                        new String[] { String.valueOf(item.id) });
            }
        } else if (state == Dict.DICT_STATUS_NONE) {
            /*
             * 任务取消，则删除该文件
             */
            file.delete();
        }
    }

    /**
     * Opens a cursor only to count matching rows, and closes it on both paths.
     */
    private boolean isDictRecordExist(int dictID) {
        Cursor c = DictOfflineDictProvider.getInstance().query(
                Dict.CONTENT_URI, null, Dict.DICT_ID + "=?",
                new String[] { String.valueOf(dictID) }, null);
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return false;
        } else {
            if (c != null) {
                c.close();
            }
            return true;
        }
    }

    /**
     * Pause request: the loop stops after its current read, then downloadFile leaves the row
     * partial and posts a pause message.
     */
    public void cancleDownload() {
        Log.d(TAG, "pause download called");
        isInterupted = true;
    }

    /**
     * When not running, no loop is there to react, so this method removes the temp file (if it
     * lies inside the download directory) and the row, and posts the delete message. The flags are
     * set in both cases, so a running loop stops and downloadFile deletes the row and the temp
     * file itself.
     */
    public void deleteDownload() {
        Log.d(TAG, "deleteDownload called!");
        if (!isRunning) {
            Log.d(TAG,
                    "the jos is not running, just delete the record!");
            OnlineDictXmlHandler.YDOnlineDictEntity item = msg.getDownDetialItem();
            File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
            if (isInsideDir(DOWN_LOAD_PATH, file.getPath())) {
                file.delete();
            }
            DictOfflineDictProvider.getInstance().delete(
                    Dict.CONTENT_URI, Dict.DICT_ID + "=?",
                    new String[] { String.valueOf(item.id) });
            sendTaskDeleteMessage();
        }
        Log.d(TAG, "the downloader will quit");
        isInterupted = true;
        isDelete = true;
    }
}
