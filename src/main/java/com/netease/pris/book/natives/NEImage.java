package com.netease.pris.book.natives;

/**
 * An image of a book's text model.
 */
public interface NEImage {
}
