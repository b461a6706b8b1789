package com.calronix.providers.downloads;

/**
 * Constants of the download provider.
 */
public class Constants {
    public static final String TAG = "DownloadManager";

    /** Verbose logging. */
    public static final boolean LOGVV = false;

    /** Sent when a download ends, with the row id in EXTRA_DOWNLOAD_ID. */
    public static final String ACTION_DOWNLOAD_COMPLETE = "youdao.intent.action.DOWNLOAD_COMPLETE";

    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

    public static final int BUFFER_SIZE = 4096;
}
