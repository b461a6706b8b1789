package com.netease.pris.book.natives;

/**
 * A book file that a text model is read from.
 */
public class Book {
	public final NEFile File;

	public Book(NEFile file) {
		File = file;
	}
}
