package com.netease.pris.book.manager;

import java.io.UnsupportedEncodingException;

class utf8Reader extends TxtReader {
	public utf8Reader(String path, int beginSkip) {
		super(path, beginSkip);
	}

	/**
	 * Returns the index of the first CR or LF byte, or -1 if there is none; in UTF-8 these bytes
	 * never occur inside another character.
	 */
	@Override
	protected long getSegmentOffset(byte[] buffer, long bufLen) {
		for (int i = 0; i < bufLen; ++i) {
			if (buffer[i] == '\r' || buffer[i] == '\n') {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected String decode(byte[] segData) {
		if (segData != null) {
			try {
				return new String(segData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
