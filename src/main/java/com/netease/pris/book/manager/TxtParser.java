/*
 * Opens a plain-text book. iniBook checks the file, picks a TxtReader from the file's leading
 * bytes, then builds the spine and then the table of contents. The spine splits the file into byte
 * ranges, and the reader decodes each range into a chapter of paragraphs. The contents come from
 * scanning every chapter's paragraphs for heading-like lines. Both lists are cached per book id
 * through BookUtil and kept in fields until closeBook clears them. Hrefs hold a byte offset,
 * optionally followed by '#' and a paragraph index, and the two lookup methods depend on that
 * form.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextParagraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtParser extends ParserBase{

	/**
	 * Decoder for the detected encoding; it stays null until checkTxtCharset succeeds, and
	 * getChapter assumes it is set.
	 */
	private TxtReader mReader;
	
	/**
	 * Memoized spine: byte-range chapters whose ContentHRef is the decimal start offset.
	 */
	private List<NavPoint> mSpine;
	/**
	 * Memoized contents; each entry points into a spine item as 'offset#paragraph'.
	 */
	private List<NavPoint> mToc;
	
	@Override
	public boolean canAcceptType(MimeType mimeType, MimeType submimeType,
			String ext) {
		// Accepts a match on either MIME type against TEXT_PLAIN; the extension argument is
		// ignored.
		return (mimeType!=null && mimeType.equals(MimeType.TEXT_PLAIN)) 
		|| (submimeType!=null && submimeType.equals(MimeType.TEXT_PLAIN));
	}

	@Override
	public void closeBook() {
		mBook = null;
		mPath = null;
		mId = null;
		mReader = null;
		mBook = null;
		mSpine = null;
		mToc = null;
		System.gc();
	}

	@Override
	public Book getBookInfo() {
		// Creates an empty Book on first use and attaches whatever spine and contents are loaded,
		// either of which may still be null if iniBook has not succeeded.
		if (mBook == null) {
			mBook = new Book();
		}
		mBook.setSpine(mSpine);
		mBook.setToc(mToc);
		return mBook;
	}
	@Override
	public int getChapterType() {
		return 0;
	}

	@Override
	public TextChapter getChapter(NavPoint spineItem) {
		// Throws NullPointerException if called before iniBook has chosen a reader.
		return mReader.getChapter(spineItem);
	}
	
	
	@Override
	public PrisTextChapter getCopyOfTextChapter(NavPoint point) {
		return null;
	}

	@Override
	public Bitmap getImage(String imgHref, float maxwidth, float maxheight,
			BitmapFactory.Options opts) {
		return null;
	}

	/**
	 * Returns true only when path and id are set, the path is an existing regular file and a
	 * reader could be created; the do/while(false) lets each check break out to the false return.
	 */
	@Override
	protected boolean iniBook() {
		boolean ret = false;
		do {
			if (mPath == null || mId == null) {
				break;
			}
			File f = new File(mPath);
			if (f == null || f.exists() == false || f.isFile() == false) {
				break;
			}

			// Must run before getSpine, which reads byte ranges through mReader; an IOException
			// here leaves mReader null and fails the open.
			checkTxtCharset();
			if (mReader == null) {
				break;
			}

			// The contents are built after the spine because autoToc decodes every spine chapter.
			this.getSpine();

			this.getToc();

			ret = true;
		} while (false);
		return ret;
	}

	public static final byte NUL = (byte) 0;
	public static final byte CR = (byte) '\r';
	public static final byte LF = (byte) '\n';
	/**
	 * Separates the byte offset from the paragraph index in a contents href, e.g. '65546#12'.
	 */
	public static final String CHAPTER_DIVIDE = "#";


	/**
	 * Checks the field first, then the BookUtil cache for this id, and only then scans the file,
	 * saving the result so the scan runs once per book.
	 */
	@Override
	public List<NavPoint> getSpine() {
		if (mSpine != null) {
			return mSpine;
		}
		else {
			mSpine = BookUtil.getSpine(mId);
			if (mSpine != null) {
				return mSpine;
			}

			mSpine = this.mReader.getSpine();
			BookUtil.SaveSpine(mId, mSpine);
			return mSpine;
		}
	}

	/**
	 * Same lookup order as getSpine, falling back to autoToc, which decodes the whole file, so the
	 * cache spares that full read.
	 */
	@Override
	public List<NavPoint> getToc() {
		if (mToc != null) {
			return mToc;
		}
		else {
			mToc = BookUtil.getToc(mId);
			if (mToc != null) {
				return mToc;
			}
			mToc = autoToc();
			BookUtil.SaveToc(mId, mToc);
			return mToc;
		}
	}
	
	/**
	 * Matches a fixed lead character, a run of ASCII digits or listed characters, one of six
	 * listed unit characters, then up to 60 more characters; \b needs a word boundary before the
	 * lead.
	 */
	private static String REG_AUTO_TOC = "\\b\u7b2c([\\d\u96f6\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u62fe]+)[\u90e8\u96c6\u5377\u7ae0\u8282\u56de].{0,60}";
	
	private static Pattern mAutoTocPattern = Pattern.compile(REG_AUTO_TOC);
	/**
	 * Decodes each spine chapter and takes the first heading match in each non-empty paragraph, so
	 * a paragraph gives at most one entry and entries come out in file order.
	 */
	private List<NavPoint> autoToc() {
		
		List<NavPoint> tocs = new ArrayList<NavPoint>();
		
		List<NavPoint> spine = this.getSpine();
		
		if (spine == null) {
			return tocs;
		}
		
		final int nSize = spine.size();
		
		TextChapter txtChap = null;
		for (int i=0;i<nSize;i++) {
			// release the previous chapter before loading the next one
			if (txtChap != null) {
				txtChap.recycle();
			}
			txtChap = getChapter(spine.get(i));
			if (txtChap == null) {
				continue;
			}
			int count = txtChap.getParagraphCount();
			for (int j=0;j<count;j++) {
				TextParagraph para = txtChap.getParagraph(j);
				if (para == null || para.getContent() == null || para.getContent().length() <= 0) {
					continue;
				}
				Matcher matcher = mAutoTocPattern.matcher(para.getContent());
				if (matcher.find()) {
					int start = matcher.start();
					int end = matcher.end();
					if (start < end) {
						// The matched text becomes the entry title, and the paragraph index j lets
						// getChapter mark the paragraph to jump to.
						StringBuilder s = new StringBuilder(para.getContent().substring(start, end));
						addAutoToc(tocs, spine.get(i), j, s.toString());
						
					}
				}
			}
		}
			
		return tocs;
	}
	
	/**
	 * Order is the list length, so entries number 0, 1, 2 and so on; ChapterId repeats that
	 * number, and Size and Level come from the spine item. Example: spine href '65546' with
	 * paragraph 12 gives '65546#12'.
	 */
	private void addAutoToc(List<NavPoint> tocs,NavPoint spinePoint, int offsetPara, String txt) {
		NavPoint tocPoit = new NavPoint(tocs.size(), spinePoint.Level);
		tocPoit.Size = spinePoint.Size;
		tocPoit.ChapterId = tocPoit.Order + "";
		tocPoit.ContentHRef = spinePoint.ContentHRef + CHAPTER_DIVIDE + offsetPara;
		tocPoit.Text = txt;
		
		tocs.add(tocPoit);
	}

	/**
	 * Reads up to the first 1024 bytes. FE FF gives UTF-16BE and FF FE gives UTF-16LE, each
	 * skipping 2 bytes; EF BB BF gives UTF-8 skipping 3; a heuristic UTF-8 match gives UTF-8 with
	 * no skip; anything else falls back to AscIITxtReader.
	 */
	private void checkTxtCharset() {
		FileInputStream in = null;
		try {
			in = new FileInputStream(mPath);
			byte[] buff = new byte[1024];
			// len is -1 for an empty file, so each mark test fails and isUTF8 decides.
			int len = in.read(buff);
			boolean isUTF = len >= 2 && buff[0] == -0x02 && buff[1] == -0x01;
			if (isUTF) {
				mReader = new Utf16BeReader(mPath, 2);
				return;
			}
			isUTF =  (len >= 2 && buff[0] == -0x01 && buff[1] == -0x02);
			if (isUTF) {
				mReader = new Utf16LeReader(mPath, 2);
				return;
			}
			
			isUTF = len >= 3 && buff[0] == -0x11 && buff[1] == -0x45 && (-0x41 == buff[2]);//EF BB BF;
			if (isUTF) {
				mReader = new utf8Reader(mPath, 3);
				return;
			}
			
			if (isUTF8(buff, len)) {
				mReader = new utf8Reader(mPath, 0);
				return;
			}
			
			mReader = new AscIITxtReader(mPath, 0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private int byte2UnsignInt (byte b) {
		return b & 0xFF;
	}
	
	/**
	 * Walks positions 0 through len - 3, counting bytes below 128. It steps over a lead byte
	 * 110xxxxx with one continuation byte 10xxxxxx, or 1110xxxx with two. The last two bytes are
	 * never tested as a lead, so the i + 1 and i + 2 reads stay within len. Any other byte returns
	 * false at once; otherwise the result is true unless the ASCII count equals len - 3.
	 */
	private boolean isUTF8(byte[] txttext, int len) {
		boolean ret = false;
		int aSii = 0;
		int i = 0;
		for (i = 0; i <= len - 3; i++) {
			if (byte2UnsignInt(txttext[i]) < 128) {
				aSii++;
				continue;
			}
			
			if ((txttext[i] & 0xE0) == 0xC0 && (txttext[i + 1] & 0xC0) == 0x80) {
				i += 1;
				continue;
			}
			
			if ((txttext[i] & 0xF0) == 0xE0 && (txttext[i + 1] & 0xC0) == 0x80 && (txttext[i + 2] & 0xC0) == 0x80) {
				i += 2;
				continue;
			}
			
			return ret;
		}
		
		if (aSii != len - 3) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Takes the paragraph offset from params[1], or 0 when fewer than two params are given.
	 * Returns the last contents entry whose file part matches the spine href and whose paragraph
	 * is at most that offset. Example: entries '0#3' and '0#20' with offset 10 give '0#3'. Needs
	 * mBook set, as getBookInfo does.
	 */
	@Override
	public NavPoint getTocNavPointBySpine(NavPoint spinePoint, Object... params) {
		int offset = 0;
		if (params.length > 1) {
			offset = (Integer)params[1];
		}
		String spineFile = spinePoint.ContentHRef;
		NavPoint results = null;
		List<NavPoint> tocs = this.mBook.getToc();
		if (tocs == null) {
			return results;
		}
		for (NavPoint navPoint : tocs) {
			String txtfile = null;
			String href = navPoint.ContentHRef;
			int i = href.indexOf('#');
			// An href without '#' counts as paragraph 0.
			if (i != -1) {
				txtfile = href.substring(i + 1);
				href = href.substring(0, i);
			}
			if (spineFile.equalsIgnoreCase(href)) {
				
				int p = 0;
				if (txtfile != null) {
					p = Integer.parseInt(txtfile);
				}
				
				if (offset >= p) {
					results = navPoint;
				}
			}
		}
		return results;
	}
	
	/**
	 * Strips the '#paragraph' part and returns the first spine item with the same offset string,
	 * ignoring case; returns null when none matches or no spine is loaded.
	 */
	@Override
	public NavPoint getSpineNavPointByToc(NavPoint toc) {
		String tocfile = toc.ContentHRef;
		int i = tocfile.indexOf('#');
		if (i != -1) {
			tocfile = tocfile.substring(0, i);
		}
		List<NavPoint> spines = this.mBook.getSpine();
		if (spines == null) {
			return null;
		}
		for (NavPoint navPoint : spines) {
			
			if (tocfile.equalsIgnoreCase(navPoint.ContentHRef)) {
				return navPoint;
			}
		}
		return null;
	}

	@Override
	public Bitmap getOriginalImage(String imgHref) {
		return null;
	}

}
