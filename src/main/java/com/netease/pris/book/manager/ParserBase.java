/*
 * Shared base for format parsers. openBook stores the path, password and derived id, then calls
 * the subclass's iniBook to build mBook. The spine and toc lookups all read mBook, search is a
 * no-op, and the chapter mode defaults to explicit.
 */
package com.netease.pris.book.manager;

import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.TextSearchInfo;

import java.util.List;

public abstract class ParserBase implements IParser {

	/**
	 * Null until openBook runs iniBook, and every lookup below dereferences it, so openBook must
	 * come first.
	 */
	protected Book mBook;
	protected String mPath;
	protected String mId;
	protected String mPassWord;
	
	protected abstract boolean iniBook();

	@Override
	public int getVersion() {
		return 0;
	}

	/**
	 * The fields are set before iniBook because subclasses read mPath and mId while building the
	 * book.
	 */
	public boolean openBook(String path, String passWord) {
		mPath = path;
		mPassWord = passWord;
		mId = BookUtil.generateID(mPath);
		return iniBook();
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public int getChapterType() {
		return IParser.CHAPTER_EXPLICIT;
	}

	@Override
	public void beginSearch(String pattern) {
	}

	@Override
	public TextSearchInfo SearchUp() {
		return null;
	}

	@Override
	public TextSearchInfo SearchDown() {
		return null;
	}

	@Override
	public void endSearch() {

	}

	@Override
	public NavPoint getSpineNavPoint(int index) {
		List<NavPoint> spins = mBook.getSpine();
		if (spins != null) {
			if (index >= 0 && index < spins.size()) {
				return spins.get(index);
			}
		}
		return null;
	}
	
	/**
	 * Matches ChapterId case-insensitively and returns the first hit, so each spine entry needs a
	 * non-null ChapterId.
	 */
	@Override
	public NavPoint getSpineNavPoint(String chapterId){
		List<NavPoint> spins = mBook.getSpine();
		if (spins != null) {
			for(NavPoint np : spins){
				if(np.ChapterId.equalsIgnoreCase(chapterId)){
					return np;
				}
			}
		}
		return null;
	}
	

	/**
	 * Index 0 has no predecessor and returns null; for example, index 3 returns entry 2.
	 */
	@Override
	public NavPoint getPreSpineNavPoint(int index) {
		List<NavPoint> spins = mBook.getSpine();
		if (spins != null) {
			if (index > 0 && index < spins.size()) {
				return spins.get(index - 1);
			}
		}
		return null;
	}

	/**
	 * The last index has no successor; with 5 entries, index 4 returns null.
	 */
	@Override
	public NavPoint getNextSpineNavPoint(int index) {
		List<NavPoint> spins = mBook.getSpine();
		if (spins != null) {
			if (index >= 0 && index < spins.size() - 1) {
				return spins.get(index + 1);
			}
		}
		return null;
	}

	@Override
	public NavPoint getTocNavPoint(int index) {
		List<NavPoint> tocs = mBook.getToc();
		if (tocs != null) {
			if (index >= 0 && index < tocs.size()) {
				return tocs.get(index);
			}
		}
		return null;
	}
	
	@Override
	public NavPoint getTocNavPoint(String chapterId){
		List<NavPoint> tocs = mBook.getToc();
		if (tocs != null) {
			for(NavPoint np : tocs){
				if(np.ChapterId.equalsIgnoreCase(chapterId)){
					return np;
				}
			}
		}
		return null;
	}

	/**
	 * Gives 0 when the book has no spine list.
	 */
	@Override
	public int getChapterSize() {
		return mBook.getSpine() != null ? mBook.getSpine().size() : 0;
	}
	
	@Override
	public NavPoint getTocNavPointBySpine(NavPoint curSpn,Object ... obj){
		return null;
	}
	
	@Override
	public NavPoint getSpineNavPointByToc(NavPoint tocSpn) {
		return null;
	}
}
