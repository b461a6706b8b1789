/*
 * Runs file downloads on a shared thread pool, while subclasses choose URLs and file names and
 * handle success, failure, cancel and progress. Two concurrent maps keyed by the generated
 * download URL track work in flight: one holds each HTTPDownload, the other its percent done, and
 * presence in the progress map is what counts as downloading. download either hands an already
 * complete file to the success hook or calls executeDownload, which registers the URL and queues
 * the request. The listener updates progress and, on the outcome, calls the matching hook only
 * while the URL is still registered, then unregisters it.
 */
package com.netease.atm.sdk.download;

import android.text.TextUtils;

import com.netease.atm.sdk.http.HTTPDownload;
import com.netease.atm.sdk.http.RequestListener;
import com.netease.atm.sdk.util.ThreadPool;
import com.netease.atm.sdk.util.storage.StorageUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDownloader {
    private final Map<String, Integer> downloadingProgress = new ConcurrentHashMap<String, Integer>();

    private final Map<String, HTTPDownload> downloaders = new ConcurrentHashMap<String, HTTPDownload>();

    public interface DownloadListener {
        void onOK(BaseDownloadable downloadable);

        void onProgress(BaseDownloadable downloadable, int progress);

        void onFailed(BaseDownloadable downloadable);

        void onCanceled(BaseDownloadable downloadable);
    }

    protected abstract String generateDownloadURL(BaseDownloadable downloadable);

    protected abstract String generateTmpFileName(BaseDownloadable downloadable);

    protected abstract boolean doAfterSuccessDownload(BaseDownloadable downloadable, String filePath);

    protected abstract void doAfterFailDownload(BaseDownloadable downloadable);

    abstract public void doAfterCancelledDownload(BaseDownloadable downloadable);

    protected abstract void doOnDownloading(BaseDownloadable downloadable, int progress);

    public abstract void downloadSchedule(BaseDownloadable downloadable);

    public synchronized boolean isDownloading(BaseDownloadable downloadable) {
        if (downloadable == null) {
            return false;
        }
        String appURL = generateDownloadURL(downloadable);

        return downloadingProgress.containsKey(appURL);
    }

    /**
     * Percent from 0 to 100 last stored by the listener; 0 when not downloading or before any
     * progress arrives.
     */
    public synchronized int getDownloadProgress(BaseDownloadable downloadable) {
        int retValue = 0;
        if (isDownloading(downloadable)) {
            Integer ret = downloadingProgress.get(generateDownloadURL(downloadable));
            if (ret != null) {
                retValue = ret;
            }
        }
        return retValue;
    }

    /**
     * Complete means the file exists and its length equals the expected byte size exactly; an
     * empty path gives false.
     */
    public synchronized boolean isDownloaded(BaseDownloadable downloadable) {
        if (downloadable != null) {
            String path = getDestFilePath(downloadable);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);

                return (file.exists() && file.length() == downloadable.getBytesSize());
            }
        }

        return false;
    }

    /**
     * Returns false if the URL is already in flight or no destination path is available, and true
     * once work is queued.
     */
    protected synchronized boolean download(final BaseDownloadable downloadable) {
        if (isDownloading(downloadable)) {
            return false;
        }

        final long resourceSize = downloadable.getBytesSize();
        final String path = getDestFilePath(downloadable);

        if (!TextUtils.isEmpty(path)) {
            final File file = new File(path);

            // A zero length is excluded, so an empty file for a resource of size 0 is downloaded
            // rather than handed over.
            if (file.exists() && file.length() > 0 && file.length() == resourceSize) {
                // an existing complete file is handed over first; it is downloaded again if rejected
                ThreadPool.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        if (!doAfterSuccessDownload(downloadable, path)) {
                            file.delete();
                            executeDownload(downloadable, resourceSize);
                        }
                    }
                });
                return true;
            }

            executeDownload(downloadable, resourceSize);
            return true;
        }

        return false;
    }

    public synchronized void deleteFile(BaseDownloadable downloadable) {
        String path = getDestFilePath(downloadable);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * A download not in flight still gets the cancel hook; otherwise the request is cancelled and
     * unregistered before the hook runs, so the listener's later callbacks find it gone.
     */
    public synchronized void cancelDownload(BaseDownloadable downloadable) {
        if (!isDownloading(downloadable)) {
            doAfterCancelledDownload(downloadable);
            return;
        }

        String downloadURL = generateDownloadURL(downloadable);
        HTTPDownload downloader = downloaders.get(downloadURL);
        if (downloader != null) {
            downloader.cancelDownload();
        }

        removeDownloader(downloadable);
        doAfterCancelledDownload(downloadable);
    }

    private synchronized void removeDownloader(BaseDownloadable downloadable) {
        String downloadURL = generateDownloadURL(downloadable);
        downloadingProgress.remove(downloadURL);
        downloaders.remove(downloadURL);
    }

    /**
     * Registers the downloader and a progress of 0 before queuing the request, so isDownloading is
     * true at once and a second download call for the same URL returns false.
     */
    private synchronized void executeDownload(final BaseDownloadable downloadable, final long resourceSize) {
        final HTTPDownload downloader = HTTPDownload.newInstance();
        final String downloadURL = generateDownloadURL(downloadable);
        // The request writes straight to the destination path.
        final String tmpFilePath = getDestFilePath(downloadable);

        downloaders.put(downloadURL, downloader);
        downloadingProgress.put(downloadURL, 0);

        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                downloader.downloadFileByGet(downloadURL, tmpFilePath, new DownloadListner(downloadable, resourceSize));
            }
        });

    }


    public String getDestFilePath(BaseDownloadable downloadable) {
        String fileName = generateTmpFileName(downloadable);
        String path = StorageUtil.getWritePath(fileName, StorageUtil.StorageType.TYPE_APK);

        return path;
    }

    private class DownloadListner implements RequestListener<String> {
        private BaseDownloadable downloadable;

        private long length;

        public DownloadListner(BaseDownloadable downloadable, long resourceSize) {
            this.downloadable = downloadable;
            length = resourceSize;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onOK(String response) {
            // The registration check keeps a cancelled download from reporting success; the entry
            // is removed either way.
            if (isDownloading(downloadable)) {
                String filePath = getDestFilePath(downloadable);
                doAfterSuccessDownload(downloadable, filePath);
            }
            removeDownloader(downloadable);
        }

        @Override
        public void onFail(String message) {
            if (isDownloading(downloadable)) {
                doAfterFailDownload(downloadable);
            }
            removeDownloader(downloadable);
        }

        @Override
        public void onFault(Throwable fault) {
            if (isDownloading(downloadable)) {
                doAfterFailDownload(downloadable);
            }
            removeDownloader(downloadable);
        }

        @Override
        public void onStatus(long status) {

            // length starts as the expected byte size and is replaced by the server's content
            // length when positive; with no positive length no progress is reported.
            if (length > 0) {
                // status is scaled against length and capped at 100: status 512000 against length
                // 2048000 gives 25.
                int percent = (int) ((status * 100) / length);
                if (percent >= 100) {
                    percent = 100;
                }

                // The check and the put share the downloader's lock with removeDownloader, so
                // progress arriving after a cancel or finish cannot re-register the URL; the hook
                // runs after the lock is released.
                synchronized (BaseDownloader.this) {
                    if (!isDownloading(downloadable)) {
                        return;
                    }
                    downloadingProgress.put(generateDownloadURL(downloadable), percent);
                }
                doOnDownloading(downloadable, percent);
            }
        }

        @Override
        public void onGetContentLength(long length) {
            if (length > 0) {
                this.length = length;
            }
        }
    }
}
