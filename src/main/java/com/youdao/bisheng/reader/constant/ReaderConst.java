/*
 * Shared path string constants: the slash used as a separator and the dot that names the current
 * directory.
 */
package com.youdao.bisheng.reader.constant;

public class ReaderConst {
    public final static String PATH_SEPERATOR = "/";

    public final static String PATH_CURRENT = ".";
}
