/*
 * Destination for one log line; the shown implementations always return 0.
 */
package com.youdao.common.log;

public interface Printer {

    public int println(int priority, String tag, String msg);
}
