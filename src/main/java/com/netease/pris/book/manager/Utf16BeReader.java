/*
 * Reads UTF-16 big-endian text, where a line break is a zero byte followed by CR or LF.
 */
package com.netease.pris.book.manager;

import java.io.UnsupportedEncodingException;

class Utf16BeReader extends TxtReader {

	public Utf16BeReader(String path, int beginSkip) {
		super(path, beginSkip);
	}
	
	
	/**
	 * Returns the index of that zero byte, so the chapter boundary falls before the whole break
	 * character; returns -1 if no break is found.
	 */
	@Override
	protected long getSegmentOffset(byte[] buf, long readLength) {
		long offset = -1l;
		for (int i = 1; i < readLength; i++) {
			if ((buf[i] == (byte)'\r' || buf[i] == (byte)'\n') && buf[i - 1] == (byte)0) {
				offset = i - 1;
				break;
			}
		}
		return offset;
	}

	@Override
	protected String decode(byte[] data) {
		String s = null;
		
		if (data == null) {
			return s;
		}
		
		try {
			s = new String(data, "UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

}
