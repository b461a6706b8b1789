/*
 * Extracts a downloaded EPUB zip from the download directory into the book store directory under
 * the same book id, then deletes the archive. The async variant runs the extraction on an
 * AsyncTask and then, on the main thread, maps the outcome to a download status, records it
 * through DataProvider and tells every registered UnzipInterface. One lazily created instance owns
 * the listener list, so a listener must be added before extraction starts to hear about it.
 */
package com.youdao.bisheng.web.download;

import android.os.AsyncTask;

import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.reader.ReaderManager;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.FileUtils;
import com.youdao.common.log.YLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Decompressor {

    /**
     * Told when an async extraction ends. The result is the raw extraction outcome, not the final
     * download status.
     */
    public static interface UnzipInterface {
        public void unzipFinish(String bookId, boolean result);
    }

    private static Decompressor instance;
    private List<UnzipInterface> callbackList = new LinkedList<UnzipInterface>();
    private static final int BUFFER_SIZE = 1024;

    /**
     * Created on the first call; every caller afterwards shares the same instance and listener
     * list.
     */
    public static Decompressor getInstance() {
        if (instance == null) {
            instance = new Decompressor();
        }
        return instance;
    }

    private Decompressor() {
    }

    /**
     * Duplicates are ignored, so each listener is told at most once per extraction.
     */
    public void addCallback(UnzipInterface callback) {
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    public void removeCallback(UnzipInterface callback) {
        callbackList.remove(callback);
    }

    /**
     * Synchronous extraction that returns false on any IOException, including a zip entry that
     * would escape the target directory. The downloaded archive is deleted in both cases, so a
     * failed book has to be downloaded again.
     */
    public boolean decompressEpub(String bookId) {
        String bookstoredir = ReaderManager.getBookStorePath();
        String downloaddir = ReaderManager.getBookDownloadDir();
        File in = new File(downloaddir, bookId);
        File out = new File(bookstoredir, bookId);
        boolean result = true;
        try {
            decompress(in, out);
        } catch (IOException e) {
            YLog.e(this, "", e);
            result = false;
        }

        in.delete();
        return result;
    }

    public void decompressEpubAsync(final String bookId) {
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                return decompressEpub(params[0]);
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                // FINISH is only an initial value: every branch below replaces it. Extraction
                // failure gives ERROR, success for a book DataProvider does not have gives NONE,
                // and otherwise the result is SUCCEED plus a statistics event.
                DownloadInfo.DownStatus status = DownloadInfo.DownStatus.FINISH;
                if (!result) {
                    status = DownloadInfo.DownStatus.ERROR;
                    ReaderManager.deleteBook(bookId);
                } else if (!DataProvider.hasBook(bookId)) {
                    status = DownloadInfo.DownStatus.NONE;
                    ReaderManager.deleteBook(bookId);
                } else {
                    status = DownloadInfo.DownStatus.SUCCEED;
                    StatisticAgent.addAction("finishdownSubbook", bookId, null);
                    FileUtils.checkAppInstall(bookId);
                }
                DataProvider.updateDownloadStatus(bookId, status);
                // Listeners get the extraction result, so a book that unzipped but was then
                // deleted with status NONE still reports true.
                for (UnzipInterface callback : callbackList) {
                    callback.unzipFinish(bookId, result);
                }
            }

        };
        // doInBackground runs on a worker thread, while onPostExecute, which updates the status
        // and reads the listener list, runs on the main thread.
        asyncTask.execute(bookId);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void decompress(File in, File out) throws IOException {
        YLog.d(this, "decompress out : " + out + " " + in.exists());
        ZipFile zipFile = new ZipFile(in);
        long t0 = System.currentTimeMillis();
        try {
        Enumeration zipEnum = zipFile.entries();
        out.mkdirs();
        // The trailing separator stops a sibling directory from passing the prefix check: with out
        // = books/abc, an entry resolving to books/abc2/x does not start with "books/abc/".
        String outPath = out.getCanonicalPath() + File.separator;
        ZipEntry zipEntry;
        String entryName;
        BufferedInputStream bufferedInputStream;
        FileOutputStream fileOutputStream;
        BufferedOutputStream bufferedOutputStream;
        byte[] buffer;
        int count = 0;
        while (zipEnum.hasMoreElements()) {
            zipEntry = (ZipEntry) zipEnum.nextElement();
            entryName = zipEntry.getName();
            File create = new File(out, entryName);
            // reject entries that would be written outside the target directory
            if (!create.getCanonicalPath().startsWith(outPath)) {
                // The whole extraction aborts on the first bad entry; files already written stay
                // where they are.
                throw new IOException("Illegal zip entry: " + entryName);
            }
            // Parent directories are created for every entry, because a zip may list a file before
            // its directory entry or without one.
            create.getParentFile().mkdirs();
            if (zipEntry.isDirectory()) {
                continue;
            } else {
                bufferedInputStream = new BufferedInputStream(zipFile
                        .getInputStream(zipEntry));
                buffer = new byte[BUFFER_SIZE];
                // The nested finally blocks close the output and then the input even when a read
                // or write fails.
                try {
                    fileOutputStream = new FileOutputStream(create);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream,
                            BUFFER_SIZE);
                    try {
                        while ((count = bufferedInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                        bufferedOutputStream.flush();
                    } finally {
                        bufferedOutputStream.close();
                    }
                } finally {
                    bufferedInputStream.close();
                }
            }
        }
        } finally {
            zipFile.close();
        }
        // Integer division logs whole seconds, so 1999 ms shows as 1.
        YLog.d(this, "unzip total time is " + (System.currentTimeMillis() - t0) / 1000);
    }
}
