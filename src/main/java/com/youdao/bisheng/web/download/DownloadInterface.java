/*
 * Declares the callbacks a download reports through. Each state change passes the download ID and
 * a size, except cancel, which passes only the ID, and quit, which passes neither.
 */
package com.youdao.bisheng.web.download;

public interface DownloadInterface {

    /**
     * 下载进度的回调函数 id，下载ID score，当前下载大小
     */

    public void downloadWait(String id, long score);

    public void downloadStart(String id, long score);

    public void downloadIncrease(String id, long score);

    public void downloadFinish(String id, long score);

    public void downloadPause(String id, long score);

    public void downloadInterrupt(String id, long score);

    public void downloadCancel(String id);

    public void quit();
}
