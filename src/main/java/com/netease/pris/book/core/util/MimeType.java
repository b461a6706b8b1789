package com.netease.pris.book.core.util;

/**
 * The type of an image of a book, by name.
 */
public final class MimeType {
	public static final MimeType IMAGE_PALM = new MimeType("image/palm");

	public final String Name;

	public MimeType(String name) {
		Name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MimeType && Name.equals(((MimeType) o).Name);
	}

	@Override
	public int hashCode() {
		return Name.hashCode();
	}
}
