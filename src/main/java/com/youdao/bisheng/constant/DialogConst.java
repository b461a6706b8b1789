/*
 * Two distinct long constants, numbered 1 and 2, shared as static identifiers.
 */
package com.youdao.bisheng.constant;

public class DialogConst {
    public static final long DIALOG_WAITING = 1;
    public static final long DIALOG_DELETE_BOOK_WARNING = 2;
}
