/*
 * Text reader that ends each segment at the first carriage-return or line-feed byte and decodes
 * segment bytes as GBK.
 */
package com.netease.pris.book.manager;

import java.io.UnsupportedEncodingException;

class AscIITxtReader extends TxtReader {
	public AscIITxtReader(String path, int bufferSizeKB) {
		super(path, bufferSizeKB);
	}

	protected long getSegmentOffset(byte[] buffer, long bufLen) {
		for (int i = 0; i < bufLen; ++i) {
			byte nByte = buffer[i];
			if (nByte == '\r' || nByte == '\n') {
				// Returns the index of the break byte itself, or -1 when the buffer holds none.
				return i;
			}
		}
		return -1;
	}

	protected String decode(byte[] segData) {
		if (segData != null) {
			try {
				final String sDecode = "GBK";
				return new String(segData, sDecode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
