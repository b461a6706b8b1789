/*
 * Splits a text file into byte-range chapters and turns one range into paragraphs; subclasses
 * supply line-break detection in raw bytes and the decoding. getSpine walks the file once, jumping
 * ahead 64 KB at a time and ending each chapter at the next line break found. getChapter later
 * re-reads a single range by its offset and size. Ranges start after mBeginSkip bytes, so a
 * byte-order mark is not decoded as text.
 */
package com.netease.pris.book.manager;

import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextParagraph;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

abstract class TxtReader {

	/**
	 * Splitting on CR and LF separately means a CRLF pair yields an empty paragraph between the
	 * two lines.
	 */
	private static final Pattern mCRLFPattern = Pattern.compile("[\r\n]");
	
	String mPath;
	/**
	 * Minimum stride between chapter boundaries; a chapter ends at the first line break after this
	 * many bytes.
	 */
	final int mSkipBlock = 64 * 1024;
	int mBeginSkip;

	public TxtReader(String path, int beginSkip) {
		mPath = path;
		mBeginSkip = beginSkip;
	}

	/**
	 * Parses the href as 'offset' or 'offset#paragraph', reads Size bytes from that offset,
	 * decodes them and builds paragraphs, marking the given paragraph with a label link; returns
	 * null on an I/O failure.
	 */
	TextChapter getChapter(NavPoint spineItem) {
		TextChapter chapter = null;
		String file = spineItem.ContentHRef;
		String[] s = file.split(TxtParser.CHAPTER_DIVIDE);
		if (s == null || s.length == 0) {
			return chapter;
		}
		long offset = Long.parseLong(s[0]);
		int offsetPara = 0;
		if (s.length > 1) {
			offsetPara = Integer.parseInt(s[1]);
		}
		FileInputStream f = null;
		try {
			f = new FileInputStream(mPath);
			f.skip(offset);
			byte[] buf = new byte[(int)spineItem.Size];
			f.read(buf);
			String content = decode(buf);
			return parseChapter(content, offset, offsetPara, spineItem.Order);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				f = null;
			}
		}
		return chapter;
	}

	/**
	 * After skipping the mark bytes, each pass skips up to 64 KB and then reads 1024-byte blocks
	 * until a line break is found or a short read marks the end. Example with no mark: a break 10
	 * bytes into the first block ends chapter one at 65546, and the next skip starts at 66560,
	 * past that block.
	 */
	List<NavPoint> getSpine() {
		List<NavPoint> spine = new ArrayList<NavPoint>();
		FileInputStream f = null;
		try {
			f = new FileInputStream(mPath);
			long l = 0;
			long total = 0;
			int segSize = 1024;
			byte[] buf = new byte[segSize];
			int s = 0;

			if (f.available() >= mBeginSkip) {
				l = f.skip(mBeginSkip);
			}

			if (l > mBeginSkip) {
				return spine;
			}

			total = total + l;
			long bookOffset = total;
			while ((l = f.available()) > 0l) {
				if (l > mSkipBlock) {
					l = f.skip(mSkipBlock);
				} else {
					l = f.skip(l);
				}
				total = total + l;
				while (true) {
					l = f.read(buf);
					if (l < buf.length) {
						if (l != -1l) {
							total = total + l;
						}
						// A short read means end of file, so everything up to total closes the
						// current chapter.
						addToc(spine, bookOffset, (int) (total - bookOffset));
						bookOffset = total;
						break;
					}
					// s indexes within buf, so the chapter ends at total + s, and total is
					// advanced past the block only afterwards.
					s = (int) getSegmentOffset(buf, l);
					if (s > -1) {
						addToc(spine, bookOffset,
								(int) ((total + s) - bookOffset));
						bookOffset = total + s;
						total = total + l;
						break;
					} else {
						total = total + l;
					}
				}
			}

			// Covers a tail left over when available() reached zero right after a split.
			if (bookOffset < total) {
				addToc(spine, bookOffset, (int) (total - bookOffset));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				f = null;
			}
		}
		return spine;
	}

	/**
	 * Spine items are numbered in order and identified by their start offset as a decimal string,
	 * which getChapter parses back.
	 */
	private void addToc(List<NavPoint> spine, long offset, int len) {
		NavPoint spineItem = new NavPoint(spine.size(), 0);
		spineItem.ContentHRef = String.valueOf(offset);
		spineItem.ChapterId = spineItem.ContentHRef;
		spineItem.Size = len;
		spine.add(spineItem);
	}
	
	/**
	 * The chapter id is the byte offset, and paragraph indices follow the split order, which
	 * contents hrefs rely on.
	 */
	private TextChapter parseChapter(String content, long offset,
			int offsetParagraph, int chapterindex) {
		TextChapter chapter = null;
		if (content == null) {
			return chapter;
		}
		chapter = new TextChapter();
		chapter.setChapterIndex(chapterindex);
		chapter.setChapterId(String.valueOf(offset));
		
		
		String[] s = mCRLFPattern.split(content);
		int count = 0;
		if (s != null) {
			count = s.length;
		}
		for (int i=0;i<count;i++) {
			String text = s[i];
			TextParagraph para = new TextParagraph(text);
			if (offsetParagraph == i) {
				para.setLabelLink(String.valueOf(offsetParagraph));
			}
			chapter.addParagraph(para);
		}
		return chapter;
	}

	protected abstract long getSegmentOffset(byte[] buf, long readLength);

	protected abstract String decode(byte[] data);
}
