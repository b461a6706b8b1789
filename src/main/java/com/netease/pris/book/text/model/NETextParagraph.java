package com.netease.pris.book.text.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A paragraph of a text model: its kind (0 for text) and its entries, text runs (type 1) and
 * images (type 2), in reading order.
 */
public final class NETextParagraph {
	public static final byte TEXT = 1;
	public static final byte IMAGE = 2;

	private final byte myKind;
	private final List<Object> myEntries = new ArrayList<Object>();

	public NETextParagraph(byte kind) {
		myKind = kind;
	}

	public byte getKind() {
		return myKind;
	}

	public void addText(char[] data, int offset, int length) {
		myEntries.add(new TextEntry(Arrays.copyOfRange(data, offset, offset + length)));
	}

	private static final class TextEntry {
		final char[] myData;

		TextEntry(char[] data) {
			myData = data;
		}
	}

	public EntryIterator iterator() {
		return new EntryIterator();
	}

	public final class EntryIterator {
		private int myIndex = -1;
		private byte myType;
		private char[] myTextData;
		private NEImageEntry myImageEntry;

		public boolean hasNext() {
			return myIndex + 1 < myEntries.size();
		}

		public void next() {
			Object entry = myEntries.get(++myIndex);
			if (entry instanceof NEImageEntry) {
				myType = IMAGE;
				myImageEntry = (NEImageEntry) entry;
				myTextData = null;
			} else {
				myType = TEXT;
				myTextData = ((TextEntry) entry).myData;
				myImageEntry = null;
			}
		}

		public byte getType() {
			return myType;
		}

		public char[] getTextData() {
			return myTextData;
		}

		public int getTextOffset() {
			return 0;
		}

		public int getTextLength() {
			return myTextData.length;
		}

		public NEImageEntry getImageEntry() {
			return myImageEntry;
		}
	}
}
