package com.netease.pris.book.core.image;

/**
 * The data of an image, as the platform's image manager makes it.
 */
public abstract class NEImageData {
}
