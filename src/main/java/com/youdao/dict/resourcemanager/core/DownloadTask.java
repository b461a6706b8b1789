/*
 * Downloads one URL to a file on a worker thread and relays each stage to the request's listener
 * through an Android Handler. run() sends a start message, then executeDownload fetches the
 * response, checks the status, reads the size and hash headers, picks and opens the target file,
 * and copies the body while reporting throttled progress. Every failure, including an external
 * stop(), is raised as StopTaskThrowable and turned into an error callback. The download counts as
 * finished only when the file's MD5 equals the server's X-MD5 header.
 */
package com.youdao.dict.resourcemanager.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.dict.resourcemanager.core.utils.HttpUtil;
import com.youdao.dict.resourcemanager.core.utils.LogUtils;
import com.youdao.dict.resourcemanager.core.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionReleaseTrigger;

/**
 * 具体下载任务
 * 
 */
public class DownloadTask implements Runnable {
    /**
     * Message codes that tell the handler which listener method to call.
     */
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int MESSAGE_POST_START = 0x3;
    private static final int MESSAGE_POST_ERROR = 0x4;
    private DownloadRequest mRequest;
    private InternalHandler mHandler;
    /**
     * Set from another thread by stop() and polled by checkStop before each stage and before every
     * buffer read, so a stop takes effect at the next check point.
     */
    private AtomicBoolean mIsStop;
    private static final int BUFFER_SIZE = 4096;
    /**
     * Progress is sent only after more than this many new bytes and more than MIN_PROGRESS_TIME
     * milliseconds since the last report.
     */
    public static final int MIN_PROGRESS_STEP = 4096;
    public static final long MIN_PROGRESS_TIME = 1000;

    /**
     * Per-run state, written only by the thread running run().
     */
    private InnerState mInnerState = new InnerState();

    private static class InnerState {
        public int mBytesSoFar = 0;
        public long mTotalSize;
        public String mHeaderContentDisposition;
        public File mDownloadFile;
        public int mBytesNotified = 0;
        public long mTimeLastNotification = 0;
        public String mMD5;
    }

    /**
     * The handler is built with Handler's no-argument constructor, so it binds to the Looper of
     * the thread creating this task, and callbacks run on that thread.
     */
    public DownloadTask(DownloadRequest request) {
        mRequest = request;
        mHandler = new InternalHandler(this);
        mIsStop = new AtomicBoolean(false);
    }

    public void stop() {
        mIsStop.set(true);
    }
    
    private void postError(Throwable throwable) {
        Message message = new Message();
        message.what = MESSAGE_POST_ERROR;
        message.obj = throwable;
        mHandler.sendMessage(message);
    }
    
    private void postStart() {
        mHandler.sendEmptyMessage(MESSAGE_POST_START);
    }
    
    /**
     * Hashes the finished file and reports success only if it matches the X-MD5 header. If the
     * header is absent, or the hash cannot be computed, the outcome is an error instead.
     */
    private void postFinish() {
        String md5 = MD5Util.getMd5ByFile(mInnerState.mDownloadFile);
        if (md5 != null && mInnerState.mMD5 != null && mInnerState.mMD5.equals(md5)) {
            mHandler.sendEmptyMessage(MESSAGE_POST_RESULT);
        }
        else {
            postError(new StopTaskThrowable("file md5 is not right"));
        }
    }
    
    private void postProgress(int percent) {
        Message message = new Message();
        message.what = MESSAGE_POST_PROGRESS;
        message.arg1 = percent;
        mHandler.sendMessage(message);
    }

    /**
     * 执行下载任务
     */
    @Override
    public void run() {
        if (mRequest.getTag() != null) {
            LogUtils.d("DownloadTask#" + mRequest.getTag());
        }
        // Start is posted before any check, so a listener sees onDownloadStart even for a task
        // that stops at once.
        postStart();
        try {
            executeDownload();
        } catch (StopTaskThrowable e) {
            postError(e);
        }
    }
    
    /**
     * The order matters: the status must be 200 before the headers are read, and the headers must
     * be read first because they supply the file name and the MD5 for setupDestinationFile.
     */
    private void executeDownload() throws StopTaskThrowable {
        checkStop();
        HttpResponse response = null;
        try {
            response = HttpUtil.getResponseFromHttp(mRequest.url);
        } catch (IOException e) {
            throw new StopTaskThrowable(e.toString());
        }
        handleExceptionalStatus(response);
        readResponseHeaders(response);
        OutputStream outputStream = setupDestinationFile();
        InputStream entityStream;
        try {
            entityStream = openResponseEntity(response);
        } catch (StopTaskThrowable e) {
            IOUtils.closeQuietly(outputStream);
            throw e;
        }
        transferData(entityStream, outputStream);
        postFinish();
    }
    
    /**
     * 传送数据
     * @param in
     * @param out
     * @throws StopTaskThrowable 当停止任务时抛出该异常，停掉当前任务
     */
    private void transferData(InputStream in, OutputStream out) throws StopTaskThrowable {
        // Copies the body in 4096-byte chunks. Both streams are closed in finally, whether the
        // copy ends normally, on IO failure or on a stop.
        byte data[] = new byte[BUFFER_SIZE];
        boolean completed = false;
        try {
            while (true) {
                checkStop();
                int bytesRead = in.read(data);
                if (bytesRead == -1) { // 执行到结尾
                    completed = true;
                    // The finally block still runs, and completed is true, so the input is closed
                    // normally rather than aborted.
                    return;
                }
                out.write(data, 0, bytesRead);
                mInnerState.mBytesSoFar += bytesRead;                
                reportProgress();
            }
        } catch (IOException e) {
            throw new StopTaskThrowable("io error when transfer data:" + e.toString());
        } finally {
            releaseEntityStream(in, completed);
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                throw new StopTaskThrowable("io error when transfer data:" + e.toString());
            }
        }
    }
    
    /**
     * When the body was not fully read, aborting drops the connection instead of closing the
     * stream, which with HttpClient would first consume the rest of the body.
     */
    private static void releaseEntityStream(InputStream in, boolean completed) {
        if (!completed && in instanceof ConnectionReleaseTrigger) {
            try {
                ((ConnectionReleaseTrigger) in).abortConnection();
            } catch (IOException ignored) {
            }
        } else {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Takes the filename parameter, matched case-insensitively, and strips surrounding quotes. For
     * example, 'attachment; filename="a.zip"' gives a.zip.
     */
    private static String parseContentDispositionFileName(String disposition) {
        for (String part : disposition.split(";")) {
            String param = part.trim();
            if (param.regionMatches(true, 0, "filename=", 0, 9)) {
                String name = param.substring(9).trim();
                if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1);
                }
                return name;
            }
        }
        // When no filename= parameter exists, the whole header value becomes the file name.
        return disposition;
    }

    /**
     * Total size comes from getContentLength, which is -1 when unknown (for example with a chunked
     * body), so in that case no progress is sent.
     */
    private void reportProgress() {
        long now = System.currentTimeMillis();
        if (mInnerState.mTotalSize > 0
                && mInnerState.mBytesSoFar - mInnerState.mBytesNotified > MIN_PROGRESS_STEP
                && now - mInnerState.mTimeLastNotification > MIN_PROGRESS_TIME) {
            mInnerState.mBytesNotified = mInnerState.mBytesSoFar;
            mInnerState.mTimeLastNotification = now;
            // Example: 50000 of 200000 bytes gives (int)(0.25 * 100) = 25.
            postProgress((int)((float)mInnerState.mBytesSoFar / mInnerState.mTotalSize * 100));
        }
        
    }

    /**
     * 读取httpresponse的headers
     * 
     * @param response
     * @throws StopTaskThrowable 当停止任务时抛出该异常，停掉当前任务
     */
    private void readResponseHeaders(HttpResponse response) throws StopTaskThrowable {
        checkStop();
        Header header = response.getFirstHeader("Content-Disposition");
        if (header != null) {
            mInnerState.mHeaderContentDisposition = header.getValue();
        }
        // The server's expected hash. It is compared as a string against MD5Util's lowercase hex,
        // so the case must match.
        header = response.getFirstHeader("X-MD5");
        if (header != null) {
            mInnerState.mMD5 = header.getValue();
        }
        String transferEncoding = null;
        String length = null;
        header = response.getFirstHeader("Transfer-Encoding");
        if (header != null) {
            transferEncoding = header.getValue();
        }

        // Content-Length is consulted only when Transfer-Encoding is absent.
        if (transferEncoding == null) {
            header = response.getFirstHeader("Content-Length");
            if (header != null) {
                length = header.getValue();
            }
        }
        // The task continues only with a Content-Length or a chunked encoding. For example, a
        // response with neither header, or with Transfer-Encoding gzip and no length, is stopped.
        boolean noSizeInfo = length == null &&
                (transferEncoding == null || !transferEncoding.equalsIgnoreCase("chunked"));

        if (noSizeInfo) {
            throw new StopTaskThrowable("can't know size for download, stop it");
        }
    }

    /**
     * 判断返回response是不是有问题，目前遇到问题时，就直接停止下载的进行
     * 
     * @param response
     * @throws StopTaskThrowable
     */
    private void handleExceptionalStatus(HttpResponse response) throws StopTaskThrowable {
        if (response == null) {
            throw new StopTaskThrowable("http response is null when downloading file by "
                    + mRequest.url);
        }
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != 200) {
            throw new StopTaskThrowable("http error:" + statusCode);
        }
    }

    /**
     * 配置下载文件outputstream
     * @return FileOutputStream
     * @throws StopTaskThrowable 当目标文件已经存在且md5一致时抛出
     */
    private OutputStream setupDestinationFile() throws StopTaskThrowable {
        checkStop();
        File file;
        // Name priority: the caller's name, then the Content-Disposition name, then downloadfile
        // plus the current milliseconds.
        if (!TextUtils.isEmpty(mRequest.customFileName)) {
            file = new File(mRequest.path, mRequest.customFileName);
        } else if (!TextUtils.isEmpty(mInnerState.mHeaderContentDisposition)) {
            file = new File(mRequest.path,
                    parseContentDispositionFileName(mInnerState.mHeaderContentDisposition));
            // Only the header-derived name is checked against escaping the download directory, for
            // example a value such as ../x.
            checkInsideDownloadPath(file);
        } else {
            file = new File(mRequest.path, "downloadfile" + System.currentTimeMillis());
        }
        mInnerState.mDownloadFile = file;
        // An existing file whose hash already matches X-MD5 ends the task with a "file exsit"
        // error before anything is written. An existing file with any other hash is deleted and
        // rewritten.
        if (file.exists()) {
            String md5 = MD5Util.getMd5ByFile(file);
            if (md5 != null && mInnerState.mMD5 != null && md5.equals(mInnerState.mMD5)) {
                throw new StopTaskThrowable("file exsit");
            } else {
                file.delete();
            }
        }
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new StopTaskThrowable("file error" + e.toString());
        }
    }

    /**
     * 确认目标文件位于下载目录之内
     * 
     * @param file
     * @throws StopTaskThrowable 当目标文件不在下载目录内时抛出
     */
    private void checkInsideDownloadPath(File file) throws StopTaskThrowable {
        try {
            // Resolving path/. canonically normalises the base directory. The trailing separator
            // keeps a sibling such as /dl2 from passing as a prefix of /dl.
            String basePath = new File(mRequest.path, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new StopTaskThrowable("invalid file name: " + file.getName());
            }
        } catch (IOException e) {
            throw new StopTaskThrowable("file error" + e.toString());
        }
    }

    /**
     * 得到httpresponse的entrystream
     * 
     * @param response
     * @return
     * @throws StopTaskThrowable
     */
    private InputStream openResponseEntity(HttpResponse response) throws StopTaskThrowable {
        try {
            checkStop();
            HttpEntity entity = response.getEntity();
            InputStream entityStream = entity.getContent();
            // Stored for reportProgress. It is -1 when the entity length is unknown.
            mInnerState.mTotalSize = entity.getContentLength();
            return entityStream;
        } catch (IOException ex) {
            throw new StopTaskThrowable("download error while getting entity: " + ex.toString());
        }
    }

    /**
     * 主动检查是否外部发命令停止下载
     * 
     * @throws StopTaskThrowable
     */
    private void checkStop() throws StopTaskThrowable {
        // Raising a Throwable here unwinds the whole download from whatever stage it is in, and
        // run() reports it as onDownloadError.
        if (mIsStop.get()) {
            throw new StopTaskThrowable("task stop");
        }
    }

    /**
     * 用来接收下载过程事件，转到回调处理
     * 
     *
     */
    private static class InternalHandler extends Handler {
        /**
         * Messages come from the worker thread; this handler reads the request and listener from
         * the task and dispatches on the message code.
         */
        private DownloadTask task;

        public InternalHandler(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadRequest request = task.mRequest;
            DownloadListener listener = request.downloadListener;
            // Without a listener, every event is dropped.
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    listener.onDownloadFinish(request);
                    break;
                case MESSAGE_POST_PROGRESS:
                    listener.onDownloadProgress(request, msg.arg1);
                    break;
                case MESSAGE_POST_START:
                    listener.onDownloadStart(request);
                    break;
                case MESSAGE_POST_ERROR:
                    listener.onDownloadError(request, (Throwable)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 用以监测任务须要终结的异常，同时也可作为一个标识任务发生错误的理由
     * 
     *
     */
    private class StopTaskThrowable extends Throwable {
        private static final long serialVersionUID = -8810342053168493845L;

        /**
         * Extends Throwable rather than Exception, so a catch of Exception does not swallow it.
         * Its message is the reason handed to onDownloadError.
         */
        public StopTaskThrowable(String description) {
            super(description);
        }
    }
}
