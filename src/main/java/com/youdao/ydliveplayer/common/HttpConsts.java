/*
 * Declares an empty public class that has no members.
 */
package com.youdao.ydliveplayer.common;

public class HttpConsts {
}
