package com.netease.pris.book.natives;

import com.netease.pris.book.core.image.NESingleImage;
import com.netease.pris.book.core.util.MimeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image stored in a book file as one or more byte runs (offsets and lengths).
 */
public class NEFileImage extends NESingleImage {
	private final NEFile myFile;
	private final int[] myOffsets;
	private final int[] myLengths;

	public NEFileImage(MimeType mimeType, NEFile file, int[] offsets, int[] lengths) {
		super(mimeType);
		myFile = file;
		myOffsets = offsets;
		myLengths = lengths;
	}

	public int[] getOffsets() {
		return myOffsets;
	}

	public int[] getLengths() {
		return myLengths;
	}

	@Override
	public InputStream inputStream() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < myOffsets.length; i++) {
				InputStream in = myFile.getInputStream();
				try {
					long skip = myOffsets[i];
					while (skip > 0) {
						long n = in.skip(skip);
						if (n <= 0) {
							return null;
						}
						skip -= n;
					}
					byte[] buf = new byte[myLengths[i]];
					int read = 0;
					while (read < buf.length) {
						int n = in.read(buf, read, buf.length - read);
						if (n < 0) {
							return null;
						}
						read += n;
					}
					out.write(buf);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			return null;
		}
		return new ByteArrayInputStream(out.toByteArray());
	}
}
