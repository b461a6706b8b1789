/*
 * Holds one download's inputs, namely the source URL, the target directory, an optional file name,
 * a listener and a tag. Callers build one and hand it to a DownloadTask.
 */
package com.youdao.dict.resourcemanager.core;

/**
 * 封装下载请求，对外使用者构造构造实例来进行下载请求
 * 
 */
public class DownloadRequest {
    /**
     * Upper bound meant for retryCount; nothing shown here reads either value.
     */
    public static final int MAX_RETRY_COUNT = 5;

    public String url;
    public String path;
    /**
     * When non-empty, this name takes priority over any name from the Content-Disposition header.
     */
    public String customFileName = null;
    /**
     * May stay null, in which case the task sends no callbacks at all.
     */
    public DownloadListener downloadListener = null;
    public int retryCount = 0;
    /**
     * Used only to label the task's debug log line when it starts.
     */
    private String tag;

    public DownloadRequest(String url, String path, DownloadListener l) {
        this.url = url;
        this.path = path;
        this.downloadListener = l;
    }

    public DownloadRequest(String url, String path, String fileName, DownloadListener l) {
        this.url = url;
        this.path = path;
        this.customFileName = fileName;
        this.downloadListener = l;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
