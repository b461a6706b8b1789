/*
 * Contract every book format parser meets. A caller opens a file with openBook, then asks for
 * chapters, images, spine and toc entries by index or id, and finally calls closeBook. Search runs
 * as beginSearch, then any number of SearchUp or SearchDown calls, then endSearch. ParserFactory
 * picks an implementation through canAcceptType.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextSearchInfo;

import java.util.List;

public interface IParser {
	// 分章方式
	// 不确定
	public final static int CHAPTER_INDETERMINATE = 0;
	// 明确分章
	public final static int CHAPTER_EXPLICIT = 1;

	public int getVersion();

	public boolean openBook(String path, String passWord);

	public String getId();

	public boolean canAcceptType(MimeType type,MimeType subMine, String extType);

	public PrisTextChapter getCopyOfTextChapter(NavPoint snp);

	public Bitmap getImage(String href, float maxWidth, float maxHeight, BitmapFactory.Options opts);

	public Bitmap getOriginalImage(String href);
	
	public void closeBook();

	public TextChapter getChapter(NavPoint spn);

	// return 分章模式
	public int getChapterType();

	public void beginSearch(String pattern);

	public TextSearchInfo SearchUp();

	public TextSearchInfo SearchDown();

	public void endSearch();

	public Book getBookInfo();

	public List<NavPoint> getSpine();

	public List<NavPoint> getToc();

	public NavPoint getSpineNavPoint(int index);

	public NavPoint getSpineNavPoint(String id);

	/**
	 * Returns the spine entry just before or just after the given index.
	 */
	public NavPoint getPreSpineNavPoint(int index);

	public NavPoint getNextSpineNavPoint(int index);

	public NavPoint getTocNavPoint(int index);

	public NavPoint getTocNavPoint(String id);

	public int getChapterSize();

	/**
	 * Maps a spine entry to its matching toc entry, and the next method maps the other way.
	 */
	public NavPoint getTocNavPointBySpine(NavPoint curSpn,Object ... obj);

	public NavPoint getSpineNavPointByToc(NavPoint tocSpn);

}
