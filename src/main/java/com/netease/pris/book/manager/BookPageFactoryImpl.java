/*
 * Declares the operations a book page renderer offers the reading screen: opening and closing a
 * book, moving by chapter, page, percentage, bookmark or search hit, drawing pages onto a Canvas,
 * style and tip-text setters, and hit tests on touch coordinates.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.TextSearchInfo;

import java.util.List;

public interface BookPageFactoryImpl {
	/**
	 * One group of int codes with the values 0, 1 and 2.
	 */
	public static final int KCOMMENT = 0;
	public static final int KPICTURE = 1;
	public static final int KLINK = 2;

	/**
	 * A second code group with the values 1 to 3. It shares the values 1 and 2 with the group
	 * above, so a code has meaning only next to the method that returns it.
	 */
	public static final int KNEWTAG = 1;
	public static final int KOLDTAG = 2;
	public static final int KOLDTAGNOTE = 3;

	public int openBook();
	/**
	 * The overload below adds an offset within the chapter, and both pass the smoothly flag
	 * through to the implementation.
	 */
	public void goToChapter(String chapterId,boolean smoothly);
	public void goToChapter(String chapterId, int offset,boolean smoothly);
	public void goToSearch(int offset);
	public void goToPercentage(float percentage, boolean smoothly);
	/**
	 * Restoring a mark needs every value stored with it: the chapter, offset, page type and start
	 * page, plus two behaviour flags.
	 */
	public void goToBookMark(String chapterId, int offset, int pagetype, int startPage, boolean smoothly,boolean isTurnPage);
	public void goToNextChapter();
	public void goToPreChapter();
	public void closeBook();
	public void onDraw(Canvas c);
	/**
	 * nextPage and prePage only report success, while getNextPage and getPrePage draw into a
	 * Canvas that the caller supplies.
	 */
	public boolean nextPage();
	public boolean prePage();
	public boolean getNextPage(Canvas c);
	public boolean getPrePage(Canvas c);
	public float getPercentage();
	/**
	 * Search results come back as a list, and getLastQuery and getLastSearchResult read the latest
	 * query and its results back, so an implementation keeps them between calls.
	 */
	public List<TextSearchInfo> searchQuery(String query);
	public void setSize(int w, int h);
	public void setTitleColor(int n);
	public void setSearchColor(int n);
	public void setTextColor(int n);
	public void setMarkColor(int n);
	public void setHighlightColor(int n);
	public void setStatusTextColor(int n);
	/**
	 * From here on the layout setters return a boolean, unlike the void colour setters above.
	 */
	public boolean setTextSize(float fontsize);
	public boolean setLineSpace(float linespace);
	public boolean setLeftPadding(float padding);
	public boolean setRightPadding(float padding);
	public boolean setTopPadding(float padding);
	public boolean setBottomPadding(float padding);
	public void updateBookStat();
	public void setTitlePageBg(int n);
	public void setTitlePageLineGap(float n);
	public void setTitlePagePadding(float l, float t, float r, float b);
	public boolean setParagraphSpace(float n);
	public boolean setTitleSpace(float n);
	public boolean setChangeTextSize(float f);
	public String getLastQuery();
	public List<TextSearchInfo> getLastSearchResult();
	public void refresh();
	public void setMarkIcon(Drawable d);
	public void setBookMarkIcon(Drawable d);
	/**
	 * Touch hit tests take float x and y; some report a boolean and others an int code.
	 */
	public boolean checkInMarkArea(float x, float y);
	public int checkMarkPoint(float x,float y);
	public int  checkClickCommentOrPicture(float x,float y);
	public void clearMark();
	public void addLastReadBookMark();
	public boolean addBookMark();
	public boolean checkBookMark();
	public BookMark getBookMark();
	/**
	 * Each tip setter takes a string; the isLeftClick methods below test a touch point against the
	 * areas that show these tips.
	 */
	public void setVipChapterTip(String tip);
	public void setBuyBookTip(String tip);
	public void setLocalBookFailTip(String tip);
	public void setLocalBookFailKnowTip(String tip);
	public void setJumpToReadableChapterTip(String tip);
	public void setChapterNotDownloadTip(String tip);
	public void setChapterReDownloadTip(String tip);
	public boolean isLeftClickIKnow(float x,float y);
	public boolean isLeftClickJumpToReadableChapter(float x,float y);
	public boolean isLeftClickBuyBook(float x,float y);
	public boolean isLeftClickReDownLoad(float x,float y);
	public boolean goToReadableChapter(boolean isBlock);
	public boolean isSpecialPage(float x,float y);
	public void setIsNight(boolean isNight);
	public void setNormalImageWidthColor(int c);
	public void setNormalImageFrameWidth(float width);
	public void setLeftTextSelectCursor(Drawable text);
	public Rect getCommentRect();
	public String getCommentContent();
	public String getCurrentTocChapterId();
	public int getCurrentTocChapterIndex();
	public String getLinkAddress();
	public Rect getMarkBlockRect();
	public String getBookTagContent();
	public void setBookTagMarkContent(String content);
	public String getBookTagMarkContent();
	public void setLiDotBitmap(Bitmap bitmap);
	public int checkMarkForOldTag(float x, float y);
	public Bitmap getSelectBitmap();
	public Rect getSelectBitmapRect();
	public boolean isSelectBitmapClip();
	public String aotuExtractContent(float x, float y);
	public void setRightTextSelectCursor(Drawable text);
	public boolean isLeftLeftBtnPressed();
	public boolean isLeftRightBtnPressed();
	/**
	 * endMarkPoint and moveMarkPoint both take an end point as floats.
	 */
	public void endMarkPoint(float endx,float endy);
	public void moveMarkPoint(float endx, float endy);
	public String getSelectImageExplain();
	public void setLeftLeftBtnPressed(boolean press);
	public void setLeftRightBtnPressed(boolean press);
	/**
	 * destroy and closeBook are separate members, and the interface itself fixes no order between
	 * them.
	 */
	public void destroy();
	public void addBookTag();
	public boolean deleteBookMarks();
	public boolean isFirstPage();
	public boolean isLastPage();
	public void setRightBtnPress(Drawable d);
	public void setRightBtnNormal(Drawable d);
	public void setShowStatusInfo(boolean val);
	/**
	 * Status-bar inputs: the battery drawables, a float battery percentage and the status text
	 * size.
	 */
	public void setBatteryBg(Drawable d);
	public void setBatteryFg(Drawable d);
	public void setBatteryPercentage(float p);
	public void setStatusTextSize(float n);
	public void setLeftBtnTextColor(int n);
	public void setRightBtnTextColor(int n);
	public void setLeftBtnNormal(Drawable d);
	public void setLeftBtnPress(Drawable d);
	public void clearSelectBitmap();
	public void delBookTag();
	public void clearComment();
	public void reLayout();
	public int getPageContentWidth();
	/**
	 * Takes a Drawable, like the button and battery setters above.
	 */
	public void setLeftPageBg(Drawable d);
}
