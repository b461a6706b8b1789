/*
 * Builds a log file from the owner's log cache and, if that produces a file, queues it for upload
 * on the owning LogManager. buildLogFile sets logFile; enqueueLog depends on that field, adds an
 * upload entry to the owner's task list and then calls scheduleNext(0).
 */
package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.file.ExternalStorageUtils;

import java.io.File;
import java.util.Date;

class LogCacheTask extends LogManager.LogAsyncTask {
    final LogManager owner;
    final int keepCount;
    final Date startDate;
    final Date endDate;
    final String appId;
    final String channel;
    File logFile;
    final boolean wifiOnly;

    LogCacheTask(LogManager owner, int keepCount, Date startDate, Date endDate, String appId, String channel, boolean wifiOnly) {
        // LogAsyncTask is an inner class of LogManager, so its constructor needs the enclosing
        // instance given explicitly.
        owner.super();
        this.owner = owner;
        this.keepCount = keepCount;
        this.startDate = startDate;
        this.endDate = endDate;
        this.appId = appId;
        this.channel = channel;
        this.wifiOnly = wifiOnly;
    }

    @Override // com.xiaomi.push.log.LogManager.LogAsyncTask
    public void buildLogFile() {
        if (ExternalStorageUtils.isAvailable()) {
            try {
                File logDir = new File(this.owner.context.getExternalFilesDir(null) + "/.logcache");
                logDir.mkdirs();
                // mkdirs returns false when the directory already exists, so success is judged by
                // isDirectory; if that fails, logFile stays null.
                if (logDir.isDirectory()) {
                    LogFileWriter writer = new LogFileWriter();
                    writer.setKeepCount(this.keepCount);
                    this.logFile = writer.write(this.owner.context, this.startDate, this.endDate, logDir);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override // com.xiaomi.push.log.LogManager.LogAsyncTask
    public void enqueueLog() {
        if (this.logFile != null && this.logFile.exists()) {
            this.owner.tasks.add(this.owner.new LogUploadEntry(this.appId, this.channel, this.logFile, this.wifiOnly));
        }
        // Runs even when no file was queued.
        this.owner.scheduleNext(0L);
    }
}
