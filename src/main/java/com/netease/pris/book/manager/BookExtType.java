/*
 * String tags for a book's extended type: none, subscribed or local.
 */
package com.netease.pris.book.manager;

public class BookExtType {
	public static String EXT_TYPE_NON = "";
	public static String EXT_TYPE_SUBSCRIBE = "subscribe";
	public static String EXT_TYPE_LOCAL = "local";
}
