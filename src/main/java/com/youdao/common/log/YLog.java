package com.youdao.common.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 说明<br>
 * 
 * 
 * 优点：
 * <ul>
 * <li>1、使用方便</li>
 * <li>2、可灵活配置debug环境（日志开关）和release环境(即发布环境)</li>
 * <li>3、可方便输出线程名称</li>
 * <li>4、可输出到控制台和/或文件</li>
 * </ul>
 * <blockquote><pre>
 *  if (BuildConfig.DEBUG) {
 *      logRelease = new LogConfigurator.Builder()
 *          .setLogLevel(LogLevel.FULL)
 *          .setPriority(Log.VERBOSE)
 *          .setLogFile(new File(Constants.LOG_PATH + "LogProxy.txt"))
 *          .setLogFileMaxSize(Constants.LOG_FILE_MAXSIZE)
 *          .toConsole(true)
 *          .toFile(false)
 *          .showThreadName(false)
 *          .build();
 *  } else {
 *      logRelease = new LogConfigurator.Builder()
 *          .setLogLevel(LogLevel.NONE)
 *          .setPriority(Log.VERBOSE)
 *          .setLogFile(new File(Constants.LOG_PATH + "LogProxy.txt"))
 *          .setLogFileMaxSize(Constants.LOG_FILE_MAXSIZE)
 *          .toConsole(true)
 *          .toFile(false)
 *          .showThreadName(false)
 *          .build();
 *  }
 *  
 *  YLog.initialize(logRelease);
 * </pre></blockquote>
 */
public class YLog {
    /**
     * Created from the default configuration when the class loads, and replaced by initialize.
     */
    private static Printer sPrinter;

    /**
     * Default configuration: FULL, VERBOSE, console only.
     */
    private static LogConfigurator sLogConfigurator = new LogConfigurator.Builder().build();

    static {
        sPrinter = new LogProxy(sLogConfigurator);
    }

    /**
     * A null argument keeps the current configurator. Each call builds a new LogProxy, so the
     * printers, including a file printer and its thread, are created afresh.
     */
    public static void initialize(LogConfigurator logConfigurator) {
        if (logConfigurator != null) {
            sLogConfigurator = logConfigurator;
        }
        sPrinter = new LogProxy(sLogConfigurator);
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int v(Object tag, String msg) {
        // NONE blocks everything. Otherwise a message is logged when the configured priority is at
        // or below its level; e.g. priority WARN (5) passes w and e but drops v, d and i.
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.VERBOSE) {
            sPrinter.println(Log.VERBOSE, getTag(tag), decorateMsg(msg));
        }
        return 0;
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int v(Object tag, String msg, Throwable tr) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.VERBOSE) {
            // The overloads that take a Throwable return the printer's result; the others always
            // return 0.
            return sPrinter.println(Log.VERBOSE, getTag(tag), decorateMsg(msg) + "\n"
                    + getStackTraceString(tr));
        }
        return 0;
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int d(Object tag, String msg) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.DEBUG) {
            sPrinter.println(Log.DEBUG, getTag(tag), decorateMsg(msg));
        }
        return 0;
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int d(Object tag, String msg, Throwable tr) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.DEBUG) {
            sPrinter.println(Log.DEBUG, getTag(tag), decorateMsg(msg) + "\n"
                    + getStackTraceString(tr));
        }
        return 0;
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int i(Object tag, String msg) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.INFO) {
            sPrinter.println(Log.INFO, getTag(tag), decorateMsg(msg));
        }
        return 0;
    }

    /**
     * Send a {@link android.util.Log#INFO} log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int i(Object tag, String msg, Throwable tr) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.INFO) {
            return sPrinter.println(Log.INFO, getTag(tag), decorateMsg(msg) + "\n"
                    + getStackTraceString(tr));
        }
        return 0;
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int w(Object tag, String msg) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.WARN) {
            sPrinter.println(Log.WARN, getTag(tag), decorateMsg(msg));
        }
        return 0;
    }

    /**
     * Send a {@link android.util.Log#WARN} log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int w(Object tag, String msg, Throwable tr) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.WARN) {
            return sPrinter.println(Log.WARN, getTag(tag), decorateMsg(msg) + "\n"
                    + getStackTraceString(tr));
        }
        return 0;
    }

    /*
     * Log the exception when the {@link android.util.Log#WARN} level is enabled;
     * the entry is written with the {@link android.util.Log#ERROR} level.
     * 
     * @param tag Used to identify the source of a log message. It usually
     * identifies the class or activity where the log call occurs.
     * 
     * @param tr An exception to log
     */
    public static int w(Object tag, Throwable tr) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.WARN) {
            // Unlike the other overloads, no newline separates the prefix from the trace. With
            // showThreadName the entry starts "[main] " directly followed by the trace.
            return sPrinter.println(Log.ERROR, getTag(tag),
                    decorateMsg("") + getStackTraceString(tr));
        }
        return 0;
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static int e(Object tag, String msg) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.ERROR) {
            sPrinter.println(Log.ERROR, getTag(tag), decorateMsg(msg));
        }
        return 0;
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually
     *            identifies the class or activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static int e(Object tag, String msg, Throwable tr) {
        if (sLogConfigurator.logLevel != LogLevel.NONE && sLogConfigurator.priority <= Log.ERROR) {
            return sPrinter.println(Log.ERROR, getTag(tag), decorateMsg(msg) + "\n"
                    + getStackTraceString(tr));
        }
        return 0;
    }

    /**
     * Handy function to get a loggable stack trace from a Throwable
     * 
     * @param tr An exception to log
     */
    private static String getStackTraceString(Throwable tr) {
        // Log.getStackTraceString returns an empty string for a null Throwable.
        return Log.getStackTraceString(tr);
    }

    /**
     * A null message becomes empty. With showThreadName, "hello" on the main thread becomes
     * "[main] hello".
     */
    private static String decorateMsg(String msg) {
        if (msg == null) {
            msg = "";
        }
        String res = msg;
        if (sLogConfigurator.showThreadName) {
            res = "[" + Thread.currentThread().getName() + "] " + res;
        }
        return res;
    }

    /**
     * A String is used as it is, and any other object gives its simple class name, e.g. passing
     * this from MainActivity gives "MainActivity". Null, or an anonymous class whose simple name
     * is empty, gives "NULL".
     */
    private static String getTag(Object tag) {
        String res = "NULL";
        if (tag != null) {
            if (tag instanceof String) {
                res = (String) tag;
            } else {
                String className = tag.getClass().getSimpleName();
                if (!TextUtils.isEmpty(className)) {
                    res = className;
                }
            }
        }
        return res;
    }

    /*========================== 配置信息 start ==========================*/
    public static class LogConfigurator {
        /**
         * These defaults are overwritten by the constructor. The fields are package-private and
         * are read directly by YLog and LogProxy.
         */
        LogLevel logLevel = LogLevel.FULL;
        int priority = Log.VERBOSE;
        File logFile;
        long logFileMaxSize;

        boolean toConsole = true;
        boolean toFile = false;

        boolean showThreadName = false;

        /**
         * Private, so instances come only from Builder.build.
         */
        private LogConfigurator(Builder b) {
            this.logLevel = b.mLogLevel;
            this.priority = b.mPriority;
            this.logFile = b.mLogFile;
            this.logFileMaxSize = b.mLogFileMaxSize;
            this.toConsole = b.mToConsole;
            this.toFile = b.mToFile;
            this.showThreadName = b.mShowThreadName;
        }

        /**
         * Builder defaults: FULL, VERBOSE, console on, file off, 5 MiB file limit.
         */
        public static class Builder {
            LogLevel mLogLevel = LogLevel.FULL;
            int mPriority = Log.VERBOSE;
            File mLogFile = new File("/mnt/sdcard/ExampleCo/Dict/log/print.log");
            /**
             * 5 * 1024 * 1024 = 5,242,880 bytes; the file is deleted once it grows beyond this.
             */
            long mLogFileMaxSize = 5 * 1024 * 1024;
            boolean mToConsole = true;
            boolean mToFile = false;
            boolean mShowThreadName = false;

            public Builder setLogLevel(LogLevel logLevel) {
                this.mLogLevel = logLevel;
                return this;
            }

            /**
             * Takes an android.util.Log constant; messages below it are dropped. Log.ERROR keeps
             * only the e calls, since w(tag, tr) is gated on WARN.
             */
            public Builder setPriority(int priority) {
                this.mPriority = priority;
                return this;
            }

            public Builder setLogFile(File logFile) {
                this.mLogFile = logFile;
                return this;
            }

            public Builder setLogFileMaxSize(long maxSize) {
                this.mLogFileMaxSize = maxSize;
                return this;
            }

            public Builder toConsole(boolean toConsole) {
                this.mToConsole = toConsole;
                return this;
            }

            public Builder toFile(boolean toFile) {
                this.mToFile = toFile;
                return this;
            }

            public Builder showThreadName(boolean threadName) {
                this.mShowThreadName = threadName;
                return this;
            }

            /**
             * Each call copies the current builder values into a new configurator, so the builder
             * can be changed and reused afterwards.
             */
            public LogConfigurator build() {
                return new LogConfigurator(this);
            }
        }

    }

    /*========================== 配置信息 end ==========================*/

}
