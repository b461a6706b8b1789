/*
 * Downloads a URL to a file over one shared HTTP client and resumes from whatever a partial file
 * already holds. The downloadFileByGet overloads fill in defaults (some use a temp path built from
 * the target, and all use a file size of -1 unless one is given), reject empty inputs, and call
 * get up to three times with a five-second pause after each failed attempt. Each call to get sends
 * a Range request starting at the partial file's length, writes the body at a running offset,
 * reports progress to the optional RequestListener, and moves the finished file onto the target
 * path. cancelDownload sets a volatile flag that get checks after each chunk it writes.
 */
package com.netease.atm.sdk.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.atm.sdk.util.ByteBufferPool;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.file.AttachmentStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 高效下载,使用RandomAccessFile ,支持断点续传
 */
public class HTTPDownload {

    /**
     * Appended by tempFileWrapper, so a target "a.apk" is downloaded into "a.apk_download_temp"
     * and is only moved to "a.apk" once the whole body has been read.
     */
    private static final String DEFAULT_DOWNLOAD_TEMP_FILE_SUFFIX = "_download_temp";
    /**
     * Used both as the number of outer attempts in downloadFileByGet and as the retry count of the
     * client's retry handler, so a single attempt can itself send more than one request.
     */
    private static final int MAX_DOWNLOAD_RETRY_COUNT = 3;

    public static String tempFileWrapper(String path){
        return path + DEFAULT_DOWNLOAD_TEMP_FILE_SUFFIX;
    }

    public static HTTPDownload newInstance(){
        return new HTTPDownload();
    }
    private HTTPDownload(){

    }

    public static final String TAG = "HTTPDownload";
    // 静态所有Download使用同一个HttpClient
    static final HttpClient client = makeResDown();

    /**
     * Settings: HTTP/1.1, 30-second connect and read timeouts, an 8192-byte socket buffer and
     * Nagle disabled; http maps to port 80 and https to port 443 behind a pooled thread-safe
     * connection manager. The false flag stops the retry handler from resending a request that was
     * already fully sent.
     */
    public static AbstractHttpClient makeResDown() {
        final HttpParams parameter = new BasicHttpParams();
        parameter.setParameter(HttpProtocolParams.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        parameter.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
        parameter.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
        parameter.setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8192);
        parameter.setParameter(CoreConnectionPNames.TCP_NODELAY, true);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(parameter, registry);
        AbstractHttpClient client = new ATMHttpClient(manager, parameter);
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(MAX_DOWNLOAD_RETRY_COUNT, false));
        return client;
    }

    /**
     * Downloads straight into filePath without a temp file, so a partial file already at that path
     * is resumed.
     */
    public <T> boolean downloadFileByGet(final String url, final String filePath) {
        return downloadFileByGet(url, filePath, filePath, null);
    }

    public <T> boolean downloadFileByGet(final String url, final String downloadStoredPath, final String targetFilePath) {
        return downloadFileByGet(url, downloadStoredPath, targetFilePath, null);
    }

    public <T> boolean downloadFileByGet(final String url, final String targetFilePath, final RequestListener<T> requestListener) {
        return downloadFileByGet(url, tempFileWrapper(targetFilePath), targetFilePath, requestListener);
    }

    public <T> boolean downloadFileByGet(final String url, final String targetFilePath, final RequestListener<T> requestListener, final long fileSize) {
        return downloadFileByGet(url, tempFileWrapper(targetFilePath), targetFilePath, requestListener, fileSize);
    }

    /**
     * A file size of -1 turns off the size check that get makes before resuming.
     */
    public <T> boolean downloadFileByGet(final String url, final String downloadStoredPath, final String targetFilePath, final RequestListener<T> requestListener) {
        return  downloadFileByGet(url, downloadStoredPath, targetFilePath, requestListener, -1);
    }

    /**
     * Each attempt resumes from what the previous one wrote, because get reuses the partial file.
     * get never calls onFail itself, so the listener hears of failure only here, once all attempts
     * are used up; a cancelled download makes get return true, which ends the loop without
     * retrying.
     */
    public <T> boolean downloadFileByGet(final String url, final String downloadStoredPath, final String targetFilePath, final RequestListener<T> requestListener, final long fileSize) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(downloadStoredPath) || TextUtils.isEmpty(targetFilePath)) {
            if ( requestListener != null )
                requestListener.onFail("url or file path is empty");
            return false;
        }
        for ( int i = 0; i < MAX_DOWNLOAD_RETRY_COUNT; ++i ) {
            if ( get(url, downloadStoredPath, targetFilePath, requestListener, fileSize) )
                return true;
            // The pause also follows the last failed attempt, so final failure is reported about
            // five seconds after it happens.
            SystemClock.sleep(5 * 1000);
            SDKLogger.i( HTTPDownload.class, "HTTPDownload nos downloadFileByGet retry:" + i);
        }
        if ( requestListener != null )
                requestListener.onFail("");
        return false;
    }

    /**
     * One attempt; true means the file was fully downloaded and moved, or the download was
     * cancelled. Every other outcome returns false after onStart, and the partial file is kept
     * unless the size check or a 416 status deletes it.
     */
    public <T> boolean get(final String url,
                           final String downloadStoredPath,
                           final String targetFilePath,
                           final RequestListener<T> requestListener,
                           final long fileSize) {
        final long startTime = now();
		SDKLogger.i(HTTPDownload.class,"HTTPDownload downloadFileByGet start:" + startTime);
        if ( requestListener != null ) {
            requestListener.onStart();
        }
        boolean isSuc = false;
        long nStartOffset = 0;
        InputStream inputStream = null;
        RandomAccessFile raFile = null;

        try {
            String httpRequestUrl = HttpUtils.ensureHttpScheme(url);
            HttpGet httpGet = new HttpGet(httpRequestUrl);

            File currenFile = new File(downloadStoredPath);
            if ( currenFile.exists() ) {
                // Example: a 1000-byte partial file sends "Range: bytes=1000-"; if fileSize is
                // 1000 or less, the file is deleted and the attempt fails, so the next attempt
                // starts from zero.
                nStartOffset = currenFile.length();
                httpGet.addHeader("Range", String.format("bytes=%d-", nStartOffset));
                SDKLogger.i(HTTPDownload.class,"HTTPDownload httpGet addHeader bytes=" + nStartOffset);
                if ( fileSize > 0 && nStartOffset >= fileSize ) {
                    SDKLogger.i(HTTPDownload.class,"HTTPDownload onFail offset:" + nStartOffset + " fileSize:" + fileSize);
                    currenFile.delete();
                    return isSuc;
                }
            } else {
                // A null result ends the attempt before any request is sent.
                if ( AttachmentStore.create(downloadStoredPath) == null ) {
                    SDKLogger.i(HTTPDownload.class,"HTTPDownload create file failed:" + downloadStoredPath);
                    return isSuc;
                }
            }

            HttpResponse response = null;
            response = client.execute(httpGet);

            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
            int nStatusCode = response.getStatusLine().getStatusCode();
            // 200 表示服务器返回完整文件，从头写入；206 从断点续写
            if (nStatusCode == 200 || nStatusCode == 206) {
                // A 200 means the server ignored the Range header, so writing restarts at byte 0.
                if ( nStatusCode == 200 )
                    nStartOffset = 0;
                if ( requestListener != null )
                    requestListener.onStatus(nStartOffset);
            } else if ( nStatusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE ) {
                // Deleting the partial file means the next attempt sends no Range header and
                // fetches the whole file.
                SDKLogger.i(HTTPDownload.class,"HTTPDownload onFail SC_REQUESTED_RANGE_NOT_SATISFIABLE");
                AttachmentStore.delete(downloadStoredPath);
                return isSuc;
            } else {
                // Other statuses fail without touching the partial file, so a later attempt still
                // resumes from it.
                SDKLogger.i(HTTPDownload.class,"HTTPDownload onFail " + response.getStatusLine().getReasonPhrase());
                return isSuc;
            }

            try {
                // The total is the resume offset plus the length of the remaining part; for
                // example, an offset of 1000 and a Content-Length of 4000 report 5000. A missing
                // header (getLastHeader gives null) or an unparsable value lands in the catch and
                // reports 0.
                String contentLength = response.getLastHeader("Content-Length").getValue();
                if ( requestListener != null )
                    requestListener.onGetContentLength(nStartOffset + Long.decode(contentLength));
            } catch (Exception e) {
                if(requestListener != null)
                    requestListener.onGetContentLength(0);
            }

            byte[] bytes = ByteBufferPool.obtain(4096);
            // "rws" writes each chunk and the file metadata to storage synchronously, so the
            // length on disk follows the bytes written, and that length is the offset the next
            // attempt resumes from.
            raFile = new RandomAccessFile(downloadStoredPath, "rws");
            for (int nTempLen = inputStream.read(bytes, 0, bytes.length);
                 nTempLen > 0;
                 nTempLen = inputStream.read(bytes, 0, bytes.length)) {
                // 断点续传
                raFile.seek(nStartOffset);
                raFile.write(bytes, 0, nTempLen);

                // Returning true stops downloadFileByGet from retrying; the temp file is neither
                // moved nor deleted, and onOK is not called.
                if ( isDownloadCanceled ) {
                    raFile.close();
                    raFile = null;
                    // 取消时视为完成，不再重试
                    return true;
                }
                nStartOffset += nTempLen;

                if ( requestListener != null ) {
                    // Progress is an absolute byte position that includes the resumed part.
                    requestListener.onStatus(nStartOffset);
                }
            }
            raFile.close();
            raFile = null;
            ByteBufferPool.recycle(bytes);

            // Reached only after the stream hits end of input, so the target path never receives a
            // partial file from this method.
            AttachmentStore.move(downloadStoredPath, targetFilePath);

            if ( requestListener != null ) {
                requestListener.onOK(null);
            }

            isSuc = true;
        } catch (Exception e) {
            // Network, file and move errors all end here: the attempt returns false and the
            // partial file stays on disk for the next retry.
            e.printStackTrace();
            SDKLogger.i(HTTPDownload.class, "HTTPDownload onFail Exception:" + e.getLocalizedMessage());
        } finally {
            final long endTime = now();
			SDKLogger.i(HTTPDownload.class,"HTTPDownload downloadFileByGet end:" + endTime);
			SDKLogger.i(HTTPDownload.class,"HTTPDownload downloadFileByGet duration:" + (endTime - startTime));
            //下载流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            //关闭文件流
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    SDKLogger.i(HTTPDownload.class, "HTTPDownload randomAccessFile.close() IOException:" + e.getLocalizedMessage());
                }
            }
        }
        return isSuc;
    }

    public void cancelDownload() {
        // Nothing resets this flag: BaseDownloader makes a new instance for each download, so a
        // cancel that comes before downloadFileByGet starts still stops it.
        isDownloadCanceled = true;
    }

    /**
     * Wall-clock milliseconds, used only for the logged start, end and duration.
     */
    private static final long now() {
		Date date = new Date();
		long time = date.getTime();
		return time;
	}
	/**
	 * volatile so that a cancel from another thread is seen by the write loop in get.
	 */
	private volatile boolean isDownloadCanceled = false;
}
