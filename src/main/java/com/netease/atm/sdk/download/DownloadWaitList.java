/*
 * Process-wide list of downloads waiting for the user to log in. DownLoadButton adds a game when a
 * logged-out user accepts the login prompt. scheduleDownload4Login refreshes user info through
 * GameCenterApi and, once logged in, hands every waiting task to the shared Downloader and empties
 * the list; destroy empties it without scheduling.
 */
package com.netease.atm.sdk.download;

import com.netease.atm.sdk.api.GameCenterApi;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.SSPUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadWaitList {

    private static DownloadWaitList instance = null;

    private List<BaseDownloadable> waitList;

    /**
     * Lazy singleton: the repeated null check inside the lock keeps concurrent first calls from
     * creating two instances.
     */
    public static DownloadWaitList getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (DownloadWaitList.class) {
            if (instance == null) {
                instance = new DownloadWaitList();
            }
        }

        return instance;
    }

    /**
     * Does nothing if no task was ever added; if the refresh still finds no login, the tasks stay
     * queued for a later call.
     */
    public void scheduleDownload4Login() {
        GameCenterApi gameCenterApiObj = GameCenterApi.getInstance(AppUtil.getApplicationContext(), null);
        if (gameCenterApiObj == null) {
            SDKLogger.e(DownloadWaitList.class, "DownloadWaitList scheduleDownload4Login gameCenterApiObj is null");
        } else {
            if (waitList == null) {
                return;
            }

            gameCenterApiObj.refreshUsernameAndInfo();
            if (SSPUtil.isLogined()) {

                for (BaseDownloadable task : waitList) {
                    Downloader.getInstance(AppUtil.getApplicationContext()).downloadSchedule(task);
                }

                waitList.clear();
            }
        }
    }

    /**
     * The list is created on first use, and tasks are deduplicated by download URL, so adding the
     * same game twice queues it once.
     */
    public void addWaitTask4Login(BaseDownloadable task) {
        if (waitList == null) {
            waitList = new ArrayList<BaseDownloadable>();
        }

        for (BaseDownloadable existTask : waitList) {
            if (existTask.getDownloadUrl().equals(task.getDownloadUrl())) {
                return;
            }
        }

        waitList.add(task);
    }

    public void destroy() {
        if (waitList != null) {
            waitList.clear();
        }
    }
}
