package com.youdao.bisheng.web.download;

import android.os.Handler;
import android.os.Message;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.youdao.bisheng.reader.constant.ReaderConfig;
import com.youdao.bisheng.service.GarbageClearService;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.bisheng.web.download.DownloadInfo.DownStatus;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.statistics.Stats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A thread that downloads a JOS.
 * <p>
 * A DownloadThread looks for a JOS to download from the queue and tries to download it.
 * When the DownloadThread finishes a JOS, it looks for the next JOS in the queue and
 * tries to download it.
 * </p>
 */
public class DownloadThread extends Thread {

    /**
     * Download States
     */
    private enum State {
        NONE, LOADING, PAUSE, CANCEL, FINISH,
    }

    /**
     * Timeout specified by milliseconds
     */
    public static final int TIME_OUT = 60 * 1000;

    /**
     * Handler to be notified
     */
    private Handler handler;

    /**
     * The queue which stores the download tasks
     */
    private Queue<DownloadInfo> queue;

    /**
     * The state of "worker"
     */
    private State state;

    /**
     * The input stream used during download process
     */
    private InputStream in;

    /**
     * The output stream used during download process
     */
    private OutputStream out;

    /**
     * Temp file stored in the disk
     */
    private File tmpFile;

    /**
     * The book id of temp file
     */
    private String tmpId;

    /**
     * Current download infomation
     */
    private DownloadInfo download;

    /**
     * If set interrupted == true, this thread stops looking for new downloads.
     */
    private boolean interrupted;

    /**
     * Returns the folder to store jos files
     * @return the downloading book's storing path
     */
    private static String downloadPath() {
        return ReaderConfig.getBookDownloadDir();
    }

    /**
     * Returns folder to store downloaded jos files 
     * @return the book's storing path
     */
    private static String bookStorePath(){
        return ReaderConfig.getBookStoreDir();
    }

    @Override
    public void interrupt() {
        YLog.d(this, "the worker is interrupted");
        interrupted = true;
        super.interrupt();
    }

    /**
     * Initialize the worker
     * @param handler notified handler
     * @param queue queue of download task
     */
    public DownloadThread(Handler handler, Queue<DownloadInfo> queue) {
        this.handler = handler;
        this.queue = queue;
        this.interrupted = false;
    }

    @Override
    public void run() {
        DownloadInfo downMsg = null;
        try {
            while (!interrupted && NetworkUtils.isNetworkAvailable(DictApplication.getInstance())) {
                Thread.sleep(1000);
                downMsg = null;
                synchronized (queue) {
                    for (DownloadInfo d : queue) {
                        if (d.getDownloadStatus() == DownStatus.WAITING) {
                            downMsg = d;
                            break;
                        }
                    }
                }
                if (downMsg != null) {
                    // 如果当前在线下的时候，下载不应该被清理
                    GarbageClearService.cancelClearTask(true);
                    downloadFile(downMsg);
                    GarbageClearService.cancelClearTask(false);
                }
            }
        } catch (Exception e) {
            GarbageClearService.cancelClearTask(false);
            YLog.e(this, "", e);
            interrupted = true;
            if (downMsg != null) {
                sendInterruptMessage(downMsg);
            }
            String errorMsg = e.getMessage();
            if (errorMsg == null) {
                errorMsg = e.getLocalizedMessage();
            }
            if (errorMsg == null && e.getCause() != null) {
                errorMsg = e.getCause().getMessage();
            }
            errorMsg = e.getClass().getName() + "_" + errorMsg;
            if (e instanceof InterruptedException) {
                // interrupt() stops the worker on purpose: no failure to report
            } else if(e instanceof UnknownHostException) {
                Stats.doEventStatistics("bisheng",
                        "failDownloadSubbook",
                        "ne_UnknownHost_"+errorMsg,
                        null,
                        downMsg != null ? downMsg.getId(): null,
                        getDownInfo(e,downMsg));
                notifyNetworkException();
            }
            else if(e instanceof ConnectException) {
                Stats.doEventStatistics("bisheng",
                        "failDownloadSubbook",
                        "ne_Connecte_"+errorMsg,
                        null,
                        downMsg != null ? downMsg.getId(): null,
                        getDownInfo(e,downMsg));
                notifyNetworkException();
            } else {
                Stats.doEventStatistics("bisheng",
                        "failDownloadSubbook",
                        "ne_"+errorMsg,
                        null,
                        downMsg != null ? downMsg.getId(): null,
                        getDownInfo(e,downMsg));
                notifyNetworkException();
            }
        }
    }

    private String getDownInfo(Exception ex,DownloadInfo downMsg) {
        StringBuilder b = new StringBuilder();
        try {
            b
                    .append("className=")
                    .append(ex.getClass().getName())
                    .append("_");
            if(downMsg != null) {
                b.append("downMsg=")
                        .append(downMsg.toJSON().toString())
                        .append("_");
            }
            b.append("netState:")
                    .append(NetworkUtils.getNetName(DictApplication.getInstance()))
                    .append("_")
                    .append(ex.getMessage())
                    .append("_");
        }catch(Exception ignore) {
            b.append("getDownInfo error");
        }
        return b.toString();
    }

    private void notifyServerError() {
        handler.sendEmptyMessage(9);
    }

    private void notifyNetworkException() {
        handler.sendEmptyMessage(7);
    }

    private void notifyIOException() {
        handler.sendEmptyMessage(8);
    }

    private void sendStartMessage(DownloadInfo download) {
        state = State.LOADING;
        updateDownloadInfo(download, DownStatus.LOADING, true);

        Message newMsg = handler.obtainMessage();
        newMsg.what = 0;
        newMsg.obj = download;
        handler.sendMessage(newMsg);
    }

    private void sendProgresssMessage(DownloadInfo download) {
        updateDownloadInfo(download, DownStatus.LOADING, false);
        Message newMsg = handler.obtainMessage();
        newMsg.what = 1;
        newMsg.obj = download;
        handler.sendMessage(newMsg);
    }

    private void sendFinishMessage(DownloadInfo download) {
        state = State.FINISH;
        updateDownloadInfo(download, DownStatus.FINISH, true);
        finishTempFile(download);

        Message newMsg = handler.obtainMessage();
        newMsg.what = 2;
        newMsg.obj = download;
        handler.sendMessage(newMsg);
    }

    private void sendInterruptMessage(DownloadInfo download) {
        state = State.NONE;
        updateDownloadInfo(download, DownStatus.INTERRUPTED, true);
        Message newMsg = handler.obtainMessage();
        newMsg.what = 10;
        newMsg.obj = download;
        handler.sendMessage(newMsg);
    }

    private void sendPauseMessage(DownloadInfo download) {
        state = State.PAUSE;
        updateDownloadInfo(download, DownStatus.PAUSED, true);

        Message newMsg = handler.obtainMessage();
        newMsg.what = 3;
        newMsg.obj = download;
        handler.sendMessage(newMsg);
    }

    private void sendCancelMessage(DownloadInfo download) {
        state = State.CANCEL;
        updateDownloadInfo(download, DownStatus.NONE, true);
        deleteTempFile(download.getId());

        Message newMsg = handler.obtainMessage();
        newMsg.what = 4;
        newMsg.obj = download;
        handler.sendMessage(newMsg);
    }

    /**
     * Update the status and position of the download task
     * @param download current download task
     * @param downStatus download status
     * @param b force update (not used)
     */
    private void updateDownloadInfo(DownloadInfo download,
            DownStatus downStatus, boolean b) {
        download.setDownloadStatus(downStatus);
        download.setDownloadPosition(getTempFileLength(download.getId()));
    }

    /**
     * Get the file name if download was succeeded.
     * @param response the response of download request
     * @return the name of downloaded file
     */
    private String getDownloadFileName(HttpResponse response) {
        String name = null;
        Header[] headers = response.getHeaders("Content-Disposition");
        for (Header header : headers) {
            Matcher m = Pattern.compile(".*filename=(.*)").matcher(
                    header.getValue().toLowerCase());
            if (m.find())
                name = m.group(1).replaceAll("\"|'", "");
        }
        return name;
    }

    /**
     * Returns the info of the last download action
     * @return the info of the last download action;
     * Return null if no download actions happened before  
     */
    public DownloadInfo getDownloadInfo() {
        return download;
    }

    /**
     * Download the file described by the download task
     * @param download the task to be downloaded
     * @throws Exception thrown by lower level
     */
    private void downloadFile(DownloadInfo download) throws Exception {
        this.download = download;
        YLog.d(this, "now downloading " + download.getId() + "  " + queue.size());
        state = State.LOADING;

        sendStartMessage(download);

        long totalFileLength = download.getSize();

        String url = getDownloadUrl(download);
        YLog.d(this, "download url is " + url);
        HttpGet get = new HttpGet(url);
        get = HttpClientUtils.addUserCookie(get);
        if (isTmpFileExist(download.getId())) {
            get.addHeader("Range",
                    "bytes=" + getTempFileLength(download.getId()) + "-");
        }
        final HttpClient client = new DefaultHttpClient();
        HttpClientUtils.setTimeout(client, TIME_OUT);
        HttpClientUtils.setApn(client);
        final HttpResponse response = HttpInstrumentation.execute(client, get);

        download.setName(getDownloadFileName(response));

        int statusCode = response.getStatusLine().getStatusCode();
        YLog.d(this, "status code is " + statusCode);
        if (statusCode != HttpURLConnection.HTTP_OK
                && statusCode != HttpURLConnection.HTTP_PARTIAL) {
            sendCancelMessage(download);
            notifyServerError();
            Stats.doEventStatistics("bisheng", "failDownloadSubbook",
                    "server_error", null, download != null ? download.getId() : null, url);
            return;
        }

        File tempFile = getTempFile(download.getId());
        if (!tempFile.exists()) {
            File parent = tempFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdir();
            }
            tempFile.createNewFile();
        }
        // Only a partial answer continues the temp file; a full one (the Range ignored) replaces it.
        out = new FileOutputStream(tempFile, statusCode == HttpURLConnection.HTTP_PARTIAL);
        in = response.getEntity().getContent();

        final long contentLength = response.getEntity().getContentLength();

        final byte[] buffer = new byte[1024];
        int offset = in.read(buffer);
        long time = System.currentTimeMillis();

        YLog.d(this, "totalFileLength = " + totalFileLength
                      + " ContentLength = "+contentLength);
        while (offset > 0 && isLoading()) {
            out.write(buffer, 0, offset);
            if (System.currentTimeMillis() - time > 1500) {
                time = System.currentTimeMillis();
                sendProgresssMessage(download);
            }
            offset = in.read(buffer);
        }
        out.flush();
        out.close();

        YLog.d(this, download.getId() + " state : " + state + " length : " + getTempFileLength(download.getId()));

        if (interrupted) {
            YLog.d(this, "download thread interrupt!");
            sendInterruptMessage(download);
        } else if (isPaused()) {
            YLog.d(this, "download thread paused");
            sendPauseMessage(download);
        } else if (isCanceled()) {
            YLog.d(this, "download thread canceled");
            sendCancelMessage(download);
        } else if (isMD5Correct()) {
            YLog.d(this, "download thread finish");
            sendFinishMessage(download);
        } else {
            YLog.d(this, "download thread md5 error");
            notifyServerError();
            sendCancelMessage(download);
            Stats.doEventStatistics("bisheng", "failDownloadSubbook",
                    "md5_error", null, download != null ? download.getId() : null, null);
        }

        in = null;
    }

    private long getTempFileLength(String bookname) {
        File file = getTempFile(bookname);
        return file.exists() ? file.length() : 0;
    }

    private boolean isTmpFileExist(String bookname) {
        File file = getTempFile(bookname);
        return file.exists() && file.length() > 0;
    }

    private void deleteTempFile(String bookname) {
        File tmpFile = getTempFile(bookname);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    private void finishTempFile(DownloadInfo download) {
        final File tmpfile = getTempFile(download.getId());
        final String targetFileStr = getFilePath(download.getId());

        final File outfile = new File(targetFileStr);
        if (outfile.exists()) {
            outfile.delete();
        }
        File parent = outfile.getParentFile();
        if (!parent.exists()) {
            parent.mkdir();
        }
        tmpfile.renameTo(outfile);

    }

    /**
     * Let the worker interrupt
     */
    public void interruptDownload() {
        state = State.NONE;
        interrupted = true;
    }

    /**
     * Let the worker pause
     */
    public void pauseDownload() {
        if (download != null) {
            if (state == State.PAUSE) {
                YLog.d(this, "the jos is already paused, just send pause message");
                sendPauseMessage(download);
            } else if (state == State.CANCEL || state == State.NONE) {
                deleteDownload();
            }

            state = State.PAUSE;
        }
    }

    /**
     * Let the worker cancel
     */
    public void deleteDownload() {
        if (download != null) {
            if (!isLoading()) {
                YLog.d(this, "the jos is not running, just delete the record!");
                // 这里需要手动删除已下载的文件
                File file = getTempFile(download.getId());
                if (file.exists()) {
                    file.delete();
                }
                sendCancelMessage(download);

            }
            state = State.CANCEL;
        }
    }

    private boolean isMD5Correct() {
        return true;
    }

    private File getTempFile(String bookname) {
        if (tmpFile == null || !bookname.equals(tmpId)) {
            tmpFile = new File(downloadPath() + "/" + bookname + ".temp");
            tmpId = bookname;
        }
        return tmpFile;
    }

    private String getFilePath(String bookname) {
        return downloadPath() + "/" + bookname;
    }

    /**
     * Ask if the job has been finished
     * @return if job is finished
     */
    public boolean isFinished() {
        return state == State.FINISH;
    }

    /**
     * Ask if the job is still running
     * @return if job is still running
     */
    public boolean isLoading() {
        return isAlive() && state == State.LOADING;
    }

    /**
     * Ask if the job has been paused
     * @return if the job has been paused
     */
    public boolean isPaused() {
        return state == State.PAUSE;
    }

    /**
     * Ask if this job has been cancelled
     * @return if this job has been cancelled
     */
    public boolean isCanceled() {
        return state == State.CANCEL;
    }

    /**
     * Get the url for download request
     * @param download the task to be downloaded
     * @return url for download 
     */
    private String getDownloadUrl(DownloadInfo download) {
        int testSign = download.getId().indexOf("@test");
        String bookid;
        if(testSign == -1) {
            bookid = download.getId();
        } else {
            bookid = download.getId().subSequence(0, testSign) + "&mode=try";
        }

        return new YDUrl.Builder(
                WebRequestManager.SERVER_URL + "/downloadlib?" + "book=" + bookid)
                .addParam("sv", ""+download.getVersion())
                .addParam("device", MobileInfoUtils.getDeviceId()).build()
                .toUrlString(true);
    }

}
