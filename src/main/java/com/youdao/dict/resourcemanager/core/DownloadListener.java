/*
 * Callbacks through which a download task reports its start, percentage progress, successful
 * finish or failure for one request.
 */
package com.youdao.dict.resourcemanager.core;

public interface DownloadListener {
    public void onDownloadStart(DownloadRequest request);

    public void onDownloadFinish(DownloadRequest request);

    public void onDownloadProgress(DownloadRequest request, int percent);

    public void onDownloadError(DownloadRequest request, Throwable error);
}
