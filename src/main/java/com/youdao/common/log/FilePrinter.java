/*
 * Writes log lines to a file on a dedicated "Log-Printer" handler thread. println only wraps the
 * level, tag and message in a MsgItem and posts it, so callers never wait on disk. PrintHandler
 * handles those messages one at a time, in post order, on that thread, which is the only place the
 * writer and the date formatter are used after construction. Once the file grows past the size
 * limit, it is deleted and reopened empty before the next line is written.
 */
package com.youdao.common.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 说明<br>
 * 输出日志到文件<br>
 */
public class FilePrinter implements Printer {

    /**
     * Maps Android priority constants to the single letter written in each line; a priority
     * missing from the map prints as "null".
     */
    private static final Map<Integer, String> TAGS = new HashMap<Integer, String>();

    private File mFile;
    private PrintWriter mPrintWriter;
    private long mLogFileMaxSize;

    private Handler mPrintHandler;

    private static final int MSG_PRINT = 1000;

    static {
        TAGS.put(Log.VERBOSE, "V");
        TAGS.put(Log.DEBUG, "D");
        TAGS.put(Log.INFO, "I");
        TAGS.put(Log.WARN, "W");
        TAGS.put(Log.ERROR, "E");
        TAGS.put(Log.ASSERT, "A");
    }

    /**
     * The writer opens in append mode, so existing content is kept. If opening fails, the writer
     * stays null and messages are dropped while it is null.
     */
    FilePrinter(File file, long maxSize) {
        this.mFile = file;
        this.mLogFileMaxSize = maxSize;
        try {
            mPrintWriter = new PrintWriter(new FileWriter(mFile, true));
        } catch (IOException e) {
            e.printStackTrace();
        }

        HandlerThread workerThread = new HandlerThread("Log-Printer");
        workerThread.start();
        mPrintHandler = new PrintHandler(workerThread.getLooper());
    }

    @Override
    public int println(int level, String tag, String message) {
        Message msg = mPrintHandler.obtainMessage(MSG_PRINT);
        msg.obj = new MsgItem(level, tag, message);
        mPrintHandler.sendMessage(msg);

        return 0;
    }

    private static class MsgItem {
        public MsgItem(int priority, String tag, String msg) {
            this.priority = priority;
            this.tag = tag;
            this.msg = msg;
        }

        int priority;
        String tag;
        String msg;
    }

    class PrintHandler extends Handler {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public PrintHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PRINT:
                MsgItem msgItem = (MsgItem) msg.obj;
                if (msgItem != null) {
                    boolean flush = false;
                    try {
                        // The size is checked before writing, so the file can exceed the limit by
                        // one entry. Example: with a 5 MB limit, a file one byte over 5 MB is
                        // removed and recreated, and the new file starts with this message.
                        if (mFile.length() > mLogFileMaxSize) {
                            if (mPrintWriter != null) {
                                mPrintWriter.close();
                            }
                            mFile.delete();
                            try {
                                mPrintWriter = new PrintWriter(new FileWriter(mFile, true));
                            } catch (IOException e) {
                                mPrintWriter = null;
                                e.printStackTrace();
                            }
                        }

                        if (mPrintWriter == null)
                            return;
                        // Set only after a writer is known to exist, so the finally block flushes
                        // after each written entry and never touches a null writer.
                        flush = true;
                        // Line layout: date and time, a space, the level letter, a slash, the tag,
                        // a colon and space, and the message, followed by one extra blank line.
                        mPrintWriter.print(dateFormat.format(new Date()));
                        mPrintWriter.print(" ");
                        mPrintWriter.print(TAGS.get(msgItem.priority));
                        mPrintWriter.print("/");
                        mPrintWriter.print(msgItem.tag);
                        mPrintWriter.print(": ");
                        mPrintWriter.println(msgItem.msg);
                        mPrintWriter.println();
                    } finally {
                        if (flush) {
                            mPrintWriter.flush();
                        }
                    }
                }
                break;

            default:
                break;
            }
        }

    }

}
