/*
 * Opens a UMD book by handing the file to UmdReader, whose parsed Umd supplies the book, spine and
 * contents. Chapters and images are fetched through the same reader. The chapter, image, book,
 * spine and contents getters return null when the reader or Umd is absent, either after closeBook
 * or after a failed iniBook. Spine and contents hrefs are decimal offsets, and the two lookup
 * methods map between them by comparing those numbers.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.formats.umd.Umd;
import com.netease.pris.book.formats.umd.UmdReader;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.TextChapter;

import java.io.File;
import java.util.List;

public class UmdParser extends ParserBase{

	private Umd mUmd;
	
	UmdReader mUmdReader;
	/**
	 * Succeeds only for an existing regular file that UmdReader parses into a non-null Umd; mBook
	 * then comes from that Umd.
	 */
	@Override
	protected boolean iniBook() {
		boolean ret = false;
		do { 
			if (this.mPath == null || mId == null) {
				break;
			}
			File file = new File(mPath);
			if (file == null || file.exists() == false || file.isFile() == false) {
				break;
			}
			
			this.mUmdReader = new UmdReader(file);
			
			mUmd = mUmdReader.read();
			
			if (mUmd == null) {
				break;
			}
			
			mBook = mUmd.getBook();
			
			ret = true;
		} while (false);
		
		return ret;
	}

	@Override
	public void closeBook() {
		mPath = null;
		mBook = null;
		mId = null;
		mUmdReader = null;
		mUmd = null;
	}

	@Override
	public int getChapterType() {
		return 0;
	}

	@Override
	public TextChapter getChapter(NavPoint spineItem) {
		if (mUmdReader != null) {
			return mUmdReader.getChapter(spineItem);
		} else {
			return null;
		}
	}

	@Override
	public PrisTextChapter getCopyOfTextChapter(NavPoint point) {
		return null;
	}

	@Override
	public Bitmap getImage(String imgHref, float maxwidth, float maxheight,
			BitmapFactory.Options opts) {
		if (mUmdReader != null) {
			return mUmdReader.getImage(imgHref, maxwidth, maxheight, opts);
		} else {
			return null;
		}
	}

	@Override
	public Book getBookInfo() {
		if (mUmd != null) {
			return mUmd.getBook();
		} else {
			return null;
		}
	}

	@Override
	public List<NavPoint> getSpine() {
		if (mUmd != null) {
			return mUmd.getBook().getSpine();
		} else {
			return null;
		}
	}

	@Override
	public List<NavPoint> getToc() {
		if (mUmd != null) {
			return mUmd.getBook().getToc();
		} else {
			return null;
		}
	}

	@Override
	public boolean canAcceptType(MimeType mimeType, MimeType submimeType,
			String ext) {
		// Matches APP_UMD on either MIME type; the extension is ignored.
		return (mimeType!=null && mimeType.equals(MimeType.APP_UMD)) ||(submimeType!=null && submimeType.equals(MimeType.APP_UMD));
	}

	/**
	 * Returns the last contents entry whose offset is at most the spine item's offset. Example:
	 * entries 0, 4000 and 9000 with spine offset 5000 give 4000. Non-numeric hrefs throw
	 * NumberFormatException.
	 */
	@Override
	public NavPoint getTocNavPointBySpine(NavPoint spinePoint, Object... params) {
		
		NavPoint results = null;
		int offset = Integer.parseInt(spinePoint.ContentHRef);
		List<NavPoint> tocs = this.mBook.getToc();
		if (tocs == null) {
			return null;
		}
		for (NavPoint navPoint : tocs) {
			int p = Integer.parseInt(navPoint.ContentHRef);				
			if (offset >= p) {
				results = navPoint;
			}
		}
		return results;
	}
	
	/**
	 * Returns the last spine item starting at or before the contents offset. Example: spine 0,
	 * 5000 and 10000 with offset 7200 give 5000.
	 */
	@Override
	public NavPoint getSpineNavPointByToc(NavPoint toc) {
		NavPoint results = null;
		int tocOffset = Integer.parseInt(toc.ContentHRef);
		List<NavPoint> spines = this.mBook.getSpine();
		if (spines == null) {
			return null;
		}
		for (NavPoint navPoint : spines) {
			int offset = Integer.parseInt(navPoint.ContentHRef);
			if (tocOffset >= offset) {
				results = navPoint;
			}
		}
		return results;
	}

	@Override
	public Bitmap getOriginalImage(String imgHref) {
		if (mUmdReader != null) {
			// Uses the single-argument getImage, without the size arguments.
			return mUmdReader.getImage(imgHref);
		} else {
			return null;
		}
	}

}
