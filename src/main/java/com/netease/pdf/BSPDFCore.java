package com.netease.pdf;

import com.netease.pris.book.formats.pdf.OutlineItem;

/**
 * A PDF document opened by the native PDF engine, which counts its pages, gives a page's text as
 * reflowable html and its outline. The engine's library is not part of this build: without it
 * the document does not open (the constructor throws) and the PDF screen takes its failure path.
 */
public class BSPDFCore {
	private long mHandle;
	private int mPageCount = -1;

	private native long openFile(String filename);
	private native int countPagesInternal(long handle);
	private native byte[] htmlInternal(long handle, int page);
	private native OutlineItem[] getOutlineInternal(long handle);
	private native void destroying(long handle);

	public BSPDFCore(String filename) throws Exception {
		try {
			mHandle = openFile(filename);
		} catch (UnsatisfiedLinkError e) {
			throw new Exception("PDF engine not loaded, cannot open " + filename);
		}
		if (mHandle == 0)
			throw new Exception("cannot open " + filename);
	}

	public synchronized int countPages() {
		if (mPageCount < 0)
			mPageCount = countPagesInternal(mHandle);
		return mPageCount;
	}

	public synchronized byte[] html(int page) {
		return htmlInternal(mHandle, page);
	}

	public synchronized OutlineItem[] getOutline() {
		return getOutlineInternal(mHandle);
	}

	public synchronized void onDestroy() {
		destroying(mHandle);
		mHandle = 0;
	}
}
