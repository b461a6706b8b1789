/*
 * Forwards each log call to a console printer, a FilePrinter, or both, as chosen by flags copied
 * from the configurator at construction. Each printer is built on the first message that needs it,
 * so no file is opened and no worker thread is started while that output is off. Always returns 0.
 */
package com.youdao.common.log;

import java.io.File;

/**
 * 说明<br>
 * 按配置把日志输出到控制台和/或文件<br>
 */
public class LogProxy implements Printer {
    private volatile Printer mLogPrinter;
    private volatile Printer mFilePrinter;

    private boolean mToConsole = true;
    private boolean mToFile = false;

    private File mLogFile;
    private long mLogFileMaxSize;

    LogProxy(YLog.LogConfigurator logConfigurator) {
        this.mToConsole = logConfigurator.toConsole;
        this.mToFile = logConfigurator.toFile;
        this.mLogFile = logConfigurator.logFile;
        this.mLogFileMaxSize = logConfigurator.logFileMaxSize;
    }

    @Override
    public int println(int level, String tag, String msg) {
        if (mToConsole) {
            // Double-checked locking on the volatile field makes sure only one printer of each
            // kind is created when threads log concurrently.
            if (mLogPrinter == null) {
                synchronized (this) {
                    if (mLogPrinter == null) {
                        mLogPrinter = new LogPrinter();
                    }
                }
            }
            mLogPrinter.println(level, tag, msg);
        }

        if (mToFile) {
            if (mFilePrinter == null) {
                synchronized (this) {
                    if (mFilePrinter == null) {
                        mFilePrinter = new FilePrinter(mLogFile, mLogFileMaxSize);
                    }
                }
            }
            mFilePrinter.println(level, tag, msg);
        }
        return 0;
    }

}
