package com.netease.pris.book.bookmodel;

/**
 * A book file that cannot be read into a model.
 */
public class BookReadingException extends Exception {

	public BookReadingException(String message, Throwable cause) {
		super(message, cause);
	}
}
