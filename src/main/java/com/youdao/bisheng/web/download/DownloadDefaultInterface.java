/*
 * Gives a do-nothing implementation of the download callbacks. Every method ignores its arguments
 * and returns at once, so callers can pass it when they don't need progress notices.
 */
package com.youdao.bisheng.web.download;

public class DownloadDefaultInterface implements DownloadInterface {

    @Override
    public void downloadWait(String id, long size) {
    }

    @Override
    public void downloadStart(String id, long size) {
    }

    @Override
    public void downloadIncrease(String id, long size) {
    }

    @Override
    public void downloadFinish(String id, long size) {
    }

    @Override
    public void downloadPause(String id, long size) {
    }

    @Override
    public void downloadInterrupt(String id, long size) {
    }

    @Override
    public void downloadCancel(String id) {
    }

    /**
     * Like the other callbacks, quit keeps no state, so it has nothing to release.
     */
    @Override
    public void quit() {
    }

}
