/*
 * Builds, caches and draws the pages of a book where each content chapter shows one image, and
 * tracks pan, zoom and button state for the reader view. A shared parser supplies navigation
 * points, chapters and images. loadChapter parses and lays out a chapter, either at once or
 * through LoadChapterTask, and finished chapters go into a cache keyed by chapter id. Three
 * PageInfo objects hold the previous, current and next page; jumps fill the current one with
 * getPageInfo and reset both neighbours to copies of it, which the page-turn methods read as "not
 * yet computed". Chapters without content become generated text pages with two buttons, drawn by
 * drawSpecialPage.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.cache.CacheManager;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartoonPageFactory {
	private final static String TAG = "CartoonPageFactory";

	private static CartoonPageFactory sInstance = null;

	/**
	 * Static, so one parser serves every factory instance; openBook closes and reopens it for each
	 * book.
	 */
	private final static IParser mParser = new CartoonParser();

	/**
	 * Parses and lays out one chapter off the UI thread. Back on the UI thread, it caches the
	 * result only if it is still the task registered for that chapter id in mTaskMap; otherwise
	 * the result is recycled.
	 */
	class LoadChapterTask extends AsyncTask<NavPoint, Void, TextChapter> {
		private NavPoint mNavPoint;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected TextChapter doInBackground(NavPoint... params) {
			TextChapter tc = null;
			// The navigation point is kept so onPostExecute can find this task's entry in
			// mTaskMap.
			mNavPoint = params[0];
			try {
				if (mNavPoint != null) {
					// Passing true builds a generated special page when the parser has no content,
					// so tc stays null here only if an exception is thrown.
					tc = parseChapter(mNavPoint, true);
					// layoutChapter is synchronized on the factory, so this background layout
					// never runs alongside a layout on the UI thread.
					layoutChapter(tc);
				}
			} catch (Exception ex) {
				Log.e(TAG, "load chapter = " + mNavPoint.ChapterId + " error:"
						+ ex.getMessage());
				tc = null;
			}

			return tc;
		}

		@Override
		protected void onPostExecute(TextChapter result) {
			// After destroy the map is null, and the result is dropped without being cached.
			if (mTaskMap != null) {
				LoadChapterTask task = mTaskMap.get(mNavPoint.ChapterId);
				// An identity check: if reset cleared the map, a synchronous load removed the
				// entry, or a newer task replaced it, this result is stale.
				if (task == this) {
					// process result
					if (result != null) {
						addChapterToCache(result);
					}

					// Removing the entry lets a later asynchronous loadChapter for this id start a
					// new task.
					mTaskMap.remove(mNavPoint.ChapterId);
				} else {
					if (result != null) {
						// A stale result is not added to the cache, so it is recycled here.
						result.recycle();
					}
				}
			}
		}
	}

	// 背景色
	private int mBgColor;

	// 文字大小
	private float mTextSize;
	// 行距
	private float mLineSpace;
	// 文字颜色
	private int mTextColor;

	// 控制按钮颜色
	private int mBtnColor;

	/**
	 * Height of one text line for the layout paint's current font, from ascent to descent,
	 * recomputed by getLayoutPaint; layoutChapter adds mLineSpace to it for each line.
	 */
	private float mLineHeight;

	// 页面宽度
	private float mPageWidth;
	// 页面高度
	private float mPageHeight;

	// 当前PAGE信息
	private PageInfo mCurPageInfo;
	// 前一PAGE信息
	private PageInfo mPrePageInfo;
	// 后一PAGE信息
	private PageInfo mNextPageInfo;

	/**
	 * Fit-to-page transform, rebuilt on every draw while the total zoom is exactly 1.
	 */
	private Matrix mMatrix;
	/**
	 * Working transform while zoomed. It starts as a copy of mMatrix and builds up every pan and
	 * zoom step, so it is not reset between zoomed draws.
	 */
	private Matrix mNewMatrix;
	/**
	 * Pending scale step for the next zoomed draw; 0 means none, and onDraw clears it after each
	 * zoomed draw.
	 */
	private float mZoomLevel;
	/**
	 * Product of all accepted scale steps, kept between 0.5 and 3; exactly 1 makes onDraw refit
	 * the image.
	 */
	private float mTotalZoom;
	/**
	 * Screen rectangle covered by the current page's bitmap. It is recomputed after each draw of
	 * the current page and used to clamp panning and by isInMultiArea.
	 */
	private RectF mDisplayRect;

	/**
	 * Pivot for zoom steps; onDraw resets it to the page centre while unzoomed.
	 */
	private PointF mMidPoint;
	/**
	 * The next zoomed draw applies the offset from start to end as a pan, then moves start to end,
	 * so each movement is applied once.
	 */
	private PointF mStartPoint;
	private PointF mEndPoint;

	// 控制按钮背景图片
	private Drawable mBtnNormal;
	private Drawable mBtnPress;

	/**
	 * Set by drawSpecialPage, so the click tests use the button positions from the last special
	 * page drawn.
	 */
	private RectF mLeftBtnRect;
	private RectF mRightBtnRect;
	private boolean mLeftBtnPressed;
	private boolean mRightBtnPressed;

	/**
	 * Read by generateSpecialPage as paragraph text, so a value set later only affects chapters
	 * generated afterwards.
	 */
	private String mChapterNotDownloadTip;
	private String mChapterReDownloadTip;
	private String mJumpToReadableChapterTip;
	private String mVipChapterTip;
	private String mBuyBookTip;

	// 写TEXT
	private Paint mPaint;
	/**
	 * Measuring paint for layoutChapter, which also runs inside LoadChapterTask, kept apart from
	 * mPaint, which drawSpecialPage draws with.
	 */
	private Paint mLayoutPaint;

	/**
	 * Needed by dip2px for the display density.
	 */
	private Context mContext;

	// 存放TEXT SEGMENT的缓冲
	private CacheManager<String, TextChapter> mTcCache;
	// 存放TEXT SEGMENT的异步任务管理
	private HashMap<String, LoadChapterTask> mTaskMap;

	/**
	 * Registers itself as the shared instance and starts with a zero page size, a total zoom of 1,
	 * and an empty cache and task map.
	 */
	public CartoonPageFactory(Context content) {
		sInstance = this;

		mContext = content;
		mPageWidth = 0;
		mPageHeight = 0;
		mCurPageInfo = new PageInfo();
		mPrePageInfo = new PageInfo();
		mNextPageInfo = new PageInfo();

		mMatrix = new Matrix();
		mNewMatrix = new Matrix();
		mZoomLevel = 0;
		mTotalZoom = 1;

		mDisplayRect = new RectF();

		mMidPoint = new PointF();
		mStartPoint = new PointF();
		mEndPoint = new PointF();

		mBtnNormal = null;
		mBtnPress = null;
		mLeftBtnRect = new RectF();
		mRightBtnRect = new RectF();
		mLeftBtnPressed = false;
		mRightBtnPressed = false;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mLayoutPaint = new Paint();
		mLayoutPaint.setAntiAlias(true);

		mTcCache = new CacheManager<String, TextChapter>();
		mTaskMap = new HashMap<String, LoadChapterTask>();
	}

	public static CartoonPageFactory Instance() {
		return sInstance;
	}

	/**
	 * Clears the cache and task map, then drops every reference. The factory is not usable
	 * afterwards, because the page infos, matrices, rects, cache and map that most methods rely on
	 * are set to null.
	 */
	public void destroy() {
		closeBook();

		mPageWidth = 0;
		mPageHeight = 0;
		mZoomLevel = 0;
		mTotalZoom = 1;
		mCurPageInfo = null;
		mPrePageInfo = null;
		mNextPageInfo = null;

		mMatrix = null;
		mNewMatrix = null;

		mBtnNormal = null;
		mBtnPress = null;

		mDisplayRect = null;
		mLeftBtnRect = null;
		mRightBtnRect = null;
		mLeftBtnPressed = false;
		mRightBtnPressed = false;

		mTcCache = null;
		mTaskMap = null;

		mContext = null;
	}

	/**
	 * Clearing mTaskMap makes any running LoadChapterTask find its entry gone, so it recycles its
	 * result instead of caching it.
	 */
	private void reset() {
		mTcCache.clear();
		mTaskMap.clear();
	}

	/**
	 * 设置背景色
	 */
	public void setBgColor(int color) {
		mBgColor = color;
	}

	/**
	 * 设置行距
	 */
	public boolean setLineSpace(float spacing) {
		// Returns true only when the spacing changed. Cached chapters keep their old line heights
		// until layoutChapter runs on them again.
		boolean update = false;

		if (mLineSpace != spacing) {
			mLineSpace = spacing;
			update = true;
		}

		return update;
	}

	/**
	 * 设置文字大小
	 */
	public boolean setTextSize(float textSize) {
		// Like setLineSpace: reports a change but does not itself re-lay out anything.
		boolean update = false;
		if (mTextSize != textSize) {
			mTextSize = textSize;
			update = true;
		}

		return update;
	}

	/**
	 * 设置画笔颜色
	 */
	public void setTextColor(int color) {
		// Both paints get the colour. drawSpecialPage switches mPaint to the button colour and
		// restores mTextColor at its end.
		mTextColor = color;

		mPaint.setColor(mTextColor);
		mLayoutPaint.setColor(color);
	}

	public void setZoomLevel(float scale) {
		// A step is accepted only if the new total stays within 0.5 to 3. For example, at a total
		// of 2 a step of 2 would give 4, so it is rejected and mZoomLevel becomes 0; a step of 1.5
		// gives exactly 3 and is kept.
		float zoom = mTotalZoom * scale;
		if (zoom < 0.5f || zoom > 3f) {
			mZoomLevel = 0f;
		} else {
			mZoomLevel = scale;
			mTotalZoom = zoom;
		}
	}

	public boolean isZoomed() {
		return mTotalZoom != 1.0f;
	}

	public boolean isZoomIn() {
		return mTotalZoom > 1.0f;
	}

	public boolean isZoomOut() {
		return mTotalZoom < 1.0f;
	}

	/**
	 * Tests against the bitmap area from the last draw of the current page.
	 */
	public boolean isInMultiArea(float x, float y) {
		return mDisplayRect.contains(x, y);
	}

	public void setMidPoint(float x, float y) {
		mMidPoint.set(x, y);
	}

	/**
	 * Only the total is reset; the next draw sees exactly 1 and rebuilds both matrices from the
	 * fitted transform.
	 */
	public void resetZoom() {
		mTotalZoom = 1.0f;
	}

	/**
	 * Start and end coincide, so a draw before any move applies no pan and applies a pending zoom
	 * step instead.
	 */
	public void setDownPoint(float x, float y) {
		mStartPoint.set(x, y);
		mEndPoint.set(x, y);
	}

	public void setMovePoint(float x, float y) {
		mEndPoint.set(x, y);
	}

	public void setBtnNormal(Drawable d) {
		mBtnNormal = d;
	}

	public void setBtnPress(Drawable d) {
		mBtnPress = d;
	}

	public void setBtnTextColor(int c) {
		mBtnColor = c;
	}

	public void setLeftBtnPressed(boolean b) {
		mLeftBtnPressed = b;
	}

	public boolean isLeftBtnPressed() {
		return mLeftBtnPressed;
	}

	public void setRightBtnPressed(boolean b) {
		mRightBtnPressed = b;
	}

	public boolean isRightBtnPressed() {
		return mRightBtnPressed;
	}

	public void setChapterNotDownloadTip(String s) {
		this.mChapterNotDownloadTip = s;
	}

	public void setChapterReDownloadTip(String s) {
		this.mChapterReDownloadTip = s;
	}

	public void setJumpToReadableChapterTip(String s) {
		this.mJumpToReadableChapterTip = s;
	}

	public void setVipChapterTip(String s) {
		this.mVipChapterTip = s;
	}

	public void setBuyBookTip(String s) {
		this.mBuyBookTip = s;
	}

	/**
	 * 加载CHAPTER
	 */
	private TextChapter loadChapter(NavPoint point, boolean reLoad, boolean async) {
		TextChapter tc = null;

		if (point != null) {
			// 如果已在缓冲，则直接重缓冲取出，否即开始重新加载
			if (!reLoad) {
				tc = getChapterFromCache(point.ChapterId);
			}

			if (tc == null) {
				try {
					if (async) {
						// An existing entry means a load for this id is already running, so no
						// second task starts.
						if (!mTaskMap.containsKey(point.ChapterId)) {
							LoadChapterTask task = new LoadChapterTask();
							// AsyncTask.execute is called on the UI thread, where onPostExecute
							// also runs, so the map entry is in place before the task checks it.
							task.execute(point);
							mTaskMap.put(point.ChapterId, task);
						}
					} else {
						tc = parseChapter(point, true);
						layoutChapter(tc);
						addChapterToCache(tc);
						// Dropping any pending task entry makes that task's later result count as
						// stale, since this copy is already cached.
						mTaskMap.remove(point.ChapterId);
					}
				} catch (Exception ex) {
					Log.e(TAG,
							"loadChapter idref = " + point.ChapterId
									+ " error : " + ex.getMessage());
					ex.printStackTrace();
					tc = null;
				}
			}
		}

		return tc;
	}

	/**
	 * 设置页面信息
	 */
	public void setSize(int w, int h) {
		if (mPageWidth != w || mPageHeight != h) {
			mPageWidth = w;
			mPageHeight = h;

			if (mCurPageInfo.isValid()) {
				List<TextChapter> tcList = new ArrayList<TextChapter>();
				TextChapter tc = mCurPageInfo.getTopTc();
				layoutChapter(tc);
				// The top line's paragraph and start word mark the same reading position after
				// re-layout.
				getPageInfo(tc, mCurPageInfo, mCurPageInfo.getTopLine().mParagraph,
						mCurPageInfo.getTopLine().mStart, mPageHeight);

				// Copies mark the neighbours as not computed; getPrePage and getNextPage fill them
				// on demand when they equal the current page.
				mPrePageInfo.assign(mCurPageInfo);
				mNextPageInfo.assign(mCurPageInfo);

				tcList.add(tc);
				TextChapter preChapter = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()),
						false, true);
				if (preChapter != null) {
					layoutChapter(preChapter);
					tcList.add(preChapter);
				}

				TextChapter nextChapter = loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()),
						false, true);
				if (nextChapter != null) {
					layoutChapter(nextChapter);
					tcList.add(nextChapter);
				}
				removeChapterExceptFromCache(tcList);
			}
		}
	}

	/**
	 * 关闭书籍
	 */
	public void closeBook() {
		reset();
	}

	/**
	 * 打开书籍
	 */
	public boolean openBook() {
		boolean ret = false;
		TextChapter tc = null;

		try {
			String bookPath = BookModel.Instance().getBookPath();
			Log.d(TAG, "book path = " + bookPath + " book name = "
					+ BookModel.Instance().getBookTitle());

			String password = null;
			String chapterId = null;
			int chapterIndex = 0;
			int paragraph = 0;
			int word = 0;
			boolean firstOpen = true;
			BookState readstate = null;

			mParser.closeBook();
			mParser.openBook(bookPath, password);
			BookModel.Instance().setBook(mParser.getBookInfo());

			if (BookModel.Instance().getInitBookState() != null) {
				chapterId = BookModel.Instance().getInitBookState().mChapterId;
				chapterIndex = BookModel.Instance().getInitBookState().mChapterIndex;
				paragraph = BookModel.Instance().getInitBookState().mParagraph;
				word = BookModel.Instance().getInitBookState().mWord;
				BookModel.Instance().resetInitBookState();

			} else if (!firstOpen) {
				if (readstate != null && readstate.mChapterId != null
						&& readstate.mChapterId.length() > 0) {
					chapterId = readstate.mChapterId;
					chapterIndex = readstate.mChapterIndex;
					paragraph = readstate.mParagraph;
					word = readstate.mWord;
				}
			}

			NavPoint point;
			// A negative index selects lookup by chapter id instead of by spine position.
			if (chapterIndex < 0) {
				point = mParser.getSpineNavPoint(chapterId);
			} else {
				point = mParser.getSpineNavPoint(chapterIndex);
			}

			// If the saved chapter does not resolve, reading starts at the first spine entry from
			// the top, because the saved paragraph and word belong to another chapter.
			if (point == null) {
				point = mParser.getSpineNavPoint(0);
				paragraph = 0;
				word = 0;
			}

			tc = loadChapter(point, true, false);
			if (tc != null) {
				getPageInfo(tc, mCurPageInfo, paragraph, word, mPageHeight);

				mPrePageInfo.assign(mCurPageInfo);
				mNextPageInfo.assign(mCurPageInfo);

				loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()),
						true, true);
				loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()),
						true, true);

				ret = true;
			}
		} catch (Exception ex) {
			Log.e(TAG, "openBook = " + ex.getMessage());
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * Asks the parser for the chapter and, when there is none and generateSpecialPage is set,
	 * builds a placeholder chapter instead. The result takes its id and index from the point's
	 * ChapterId and Order, which later lookups by index rely on.
	 */
	private TextChapter parseChapter(NavPoint point, boolean generateSpecialPage) throws IOException {
		TextChapter tc = mParser.getChapter(point);
		// 章节无内容时生成特殊页面
		if (tc == null && generateSpecialPage) {
			tc = generateSpecialPage(point);
		}

		if (tc != null) {
			tc.setChapterId(point.ChapterId);
			tc.setChapterIndex(point.Order);
		}

		return tc;
	}

	/**
	 * Decodes the full image, unlike layoutBitmap, which only reads bounds; the page limits are
	 * passed through to the parser.
	 */
	private Bitmap loadBitmap(String href, float maxWidth, float maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		return mParser.getImage(href, maxWidth, maxHeight, opts);
	}
	
	private boolean isVip(NavPoint point) {
		return point.Vip == 1 && point.PayStatus != 2;
	}

	/**
	 * Builds a text-only chapter for a spine entry without content. It holds a type 31 title
	 * paragraph from the matching TOC entry, one caption paragraph, then two type 15 paragraphs
	 * that drawSpecialPage turns into the left and right buttons. Chapter type 1 gets the VIP
	 * caption and buy-book button; type 2 gets the not-downloaded caption and re-download button.
	 * isClickBuyBook and isClickReDownLoad test these types.
	 */
	private TextChapter generateSpecialPage(NavPoint point) {
		NavPoint tocPoint = mParser.getTocNavPointBySpine(point);

		TextChapter tc = new TextChapter();
		// With no TOC entry the title is null, which layoutChapter lays out as one empty line and
		// drawSpecialPage skips.
		TextParagraph tp = new TextParagraph(tocPoint != null ? tocPoint.Text : null);
		tp.setType((byte) 31);
		tc.addParagraph(tp);

		if (BookModel.Instance().isChapterCharge()) {
			BookCatalog catalog = null;
			if (catalog != null) {
				point.PayStatus = catalog.mPayStatus;
			}

			BookState state = null;
			if (isVip(point) && (state == null || state.mVip != 2
					|| state.mPayment != 1)) {
				// NOTE VIP章节
				tc.setType(1);
				// NOTE VIP CAPTION
				tp = new TextParagraph(mVipChapterTip);
				tc.addParagraph(tp);

				// NOTE 购买全本
				tp = new TextParagraph(mBuyBookTip);
				tp.setType((byte) 15);
				tc.addParagraph(tp);
			} else {
				// NOTE 未购买章节或者无网络
				tc.setType(2);
				// NOTE CAPTION
				tp = new TextParagraph(mChapterNotDownloadTip);
				tc.addParagraph(tp);

				// NOTE 重新下载
				tp = new TextParagraph(mChapterReDownloadTip);
				tp.setType((byte) 15);
				tc.addParagraph(tp);
			}
		} else {
			// NOTE 未购买章节或者无网络
			tc.setType(2);
			// NOTE CAPTION
			tp = new TextParagraph(mChapterNotDownloadTip);
			tc.addParagraph(tp);

			// NOTE 重新下载
			tp = new TextParagraph(mChapterReDownloadTip);
			tp.setType((byte) 15);
			tc.addParagraph(tp);
		}

		// NOTE 点击阅读下一个可阅读章节...
		tp = new TextParagraph(mJumpToReadableChapterTip);
		tp.setType((byte) 15);
		tc.addParagraph(tp);

		return tc;
	}

	/**
	 * Reads only the image bounds and scales them down, keeping the aspect ratio, to fit within
	 * maxWidth by maxHeight; images already inside both limits keep their size. For example, a
	 * 1600 by 1200 image on an 800 by 1000 page gives ratios 2 and 1.2, so the width is capped and
	 * the result is 800 by 600.
	 */
	private TextLine layoutBitmap(String href, float maxWidth,
			float maxHeight) {
		float w;
		float h;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		mParser.getImage(href, maxWidth, maxHeight, opts);

		float ws = opts.outWidth / maxWidth;
		float hs = opts.outHeight / maxHeight;
		w = opts.outWidth;
		h = opts.outHeight;
		if (ws > 1 || hs > 1) {
			if (ws > hs) {
				w = maxWidth;
				h = h / ws;
			} else {
				w = w / hs;
				h = maxHeight;
			}
		}

		// The single line carries only the image size; its height is what getPageInfo fits against
		// the page.
		TextLine tl = new TextLine(0, 0, 0, 0f, 0f, w, h, 0f, 0f);

		return tl;
	}

	/**
	 * Rebuilds the lines of a chapter for the current page width and text settings. Chapters of
	 * any type other than 0 are text: each paragraph is broken greedily by measured character
	 * widths into lines no wider than the page minus 16dp padding on each side. Type 0 chapters
	 * get one line sized from their first paragraph's image. Paragraph types outside the listed
	 * cases end up with no lines.
	 */
	private synchronized void layoutChapter(TextChapter tc) {
		// 逐段遍历，并将结果放入LAYOUT中
		if (tc != null) {
			if (tc.getType() != 0) {
				float horiPadding = dip2px(mContext, 16f);
				float verPadding = dip2px(mContext, 42f);

				float wordSpacing = 0f;
				float blockSpacing = 0f;

				float pageContentWidth = mPageWidth - 2 * horiPadding;
				// 布局第一行的长度
				float maxFirstLineWidth = pageContentWidth;

				for (int p = 0; p < tc.getParagraphCount(); p++) {
					TextParagraph tp = tc.getParagraph(p);

					tp.clearLine();
					// Sets the font and size for this paragraph type and refreshes mLineHeight,
					// which every line of the paragraph uses.
					getLayoutPaint(tp.getType());

					switch (tp.getType()) {
					case 0:
					case 15:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
						// Non-empty content is broken into measured lines. Null or empty content
						// gets one zero-width line of full line height, so the paragraph still
						// takes vertical space.
						if (tp.getContent() != null && tp.getContent().length() > 0) {
							float[] w = new float[tp.getContent().length()];
							mLayoutPaint.getTextWidths(tp.getContent(), w);

							// 段落整体长度
							float length = 0f;
							int start = 0;
							for (int i = 0; i < w.length; i++) {
								if (w[i] + length > maxFirstLineWidth) {
									// 字符串超过了最大允许长度
									TextLine tl = new TextLine(start, i - 1, p,
											horiPadding, verPadding, length,
											mLineHeight + mLineSpace, wordSpacing,
											blockSpacing);
									// Only the line that starts at character 0 is marked as the
									// paragraph's first line.
									if (start == 0)
										tl.setFirstLine(true);
									tl.setTC(tc);
									tp.addLine(tl);

									// 换行之后最大允许长度还是pageWidth-2*horiPadding
									maxFirstLineWidth = pageContentWidth;

									start = i;
									length = w[i];
								} else {
									// 累加宽度
									length += w[i];
									continue;
								}
							}
							if (length > 0) {
								TextLine tl = new TextLine(start, w.length - 1, p,
										horiPadding, verPadding, length,
										mLineHeight + mLineSpace, wordSpacing,
										blockSpacing);
								if (start == 0)
									tl.setFirstLine(true);
								tl.setTC(tc);
								tp.addLine(tl);

								// 换行之后最大允许长度还是pageWidth-2*horiPadding
								maxFirstLineWidth = pageContentWidth;
							}
						} else {
							// 空行
							TextLine tl = new TextLine(0, 0, p, horiPadding,
									verPadding, 0f, mLineHeight + mLineSpace,
									wordSpacing, blockSpacing);
							tl.setTC(tc);
							tp.addLine(tl);
						}
						break;
					}
				}
			} else {
				// Image chapters use only their first paragraph; the line takes the paragraph's
				// own index.
				if (tc.getParagraphCount() > 0) {
					TextParagraph tp = tc.getParagraph(0);
					tp.clearLine();
					TextLine tl = layoutBitmap(tp.getImageHref(),
							mPageWidth, mPageHeight);
					tl.mParagraph = tp.mIndex;
					tl.setTC(tc);
					tp.addLine(tl);
				}
			}
		}
	}

	private void addChapterToCache(TextChapter tc) {
		if (tc != null) {
			mTcCache.put(tc.getChapterId(), tc);
		}
	}

	private TextChapter getChapterFromCache(String idref) {
		if (idref == null)
			return null;

		return mTcCache.get(idref);
	}

	/**
	 * Empties the cache and re-adds only the listed chapters, keyed by their ids.
	 */
	private void removeChapterExceptFromCache(List<TextChapter> tcList) {
		mTcCache.clear();

		if (tcList != null) {
			for (TextChapter tc : tcList)
				addChapterToCache(tc);
		}
	}

	/**
	 * True when the current page comes from a generated chapter (any non-zero type); false when
	 * there is no valid page.
	 */
	public boolean isSpecialPage() {
		if (mCurPageInfo.isValid()) {
			return mCurPageInfo.getType() != 0;
		}

		return false;
	}

	/**
	 * The left button means re-download only on type 2 pages; its rect comes from the last
	 * drawSpecialPage.
	 */
	public boolean isClickReDownLoad(float x, float y) {
		if (mCurPageInfo.isValid()) {
			return mCurPageInfo.getType() == 2
					&& mLeftBtnRect.contains(x, y);
		}

		return false;
	}

	/**
	 * The same left-button rect means buy-book on type 1 pages.
	 */
	public boolean isClickBuyBook(float x, float y) {
		if (mCurPageInfo.isValid()) {
			return mCurPageInfo.getType() == 1
					&& mLeftBtnRect.contains(x, y);
		}

		return false;
	}

	/**
	 * The right button is active on every generated page.
	 */
	public boolean isClickJumpToReadableChapter(float x, float y) {
		if (mCurPageInfo.isValid()) {
			return mCurPageInfo.getType() != 0
					&& mRightBtnRect.contains(x, y);
		}

		return false;
	}

	/**
	 * Maps the top chapter's spine index to its TOC entry; returns null when there is no valid
	 * page or no matching entry.
	 */
	public String getCurrentTocChapterTitle() {
		if (mCurPageInfo.isValid()) {
			NavPoint sp = mParser.getSpineNavPoint(mCurPageInfo.getTopTc().getChapterIndex());
			NavPoint tp = mParser.getTocNavPointBySpine(sp);
			if (tp != null) {
				return tp.Text;
			}
		}

		return null;
	}

	/**
	 * 获取当前章节TOC ID
	 */
	public String getCurrentTocChapterId() {
		NavPoint point = mParser.getSpineNavPoint(mCurPageInfo
				.getTopTc().getChapterIndex());

		NavPoint tocPoint = mParser.getTocNavPointBySpine(point);
		return tocPoint != null ? tocPoint.ChapterId : null;
	}

	/**
	 * 获取当前章节TOC INDEX
	 */
	public int getCurrentTocChapterIndex() {
		NavPoint point = mParser.getSpineNavPoint(mCurPageInfo
				.getTopTc().getChapterIndex());

		NavPoint tocPoint = mParser.getTocNavPointBySpine(point);
		return tocPoint != null ? tocPoint.Order : -1;
	}

	/**
	 * Writes the current page's image to path as PNG, replacing any existing file; the quality of
	 * 100 has no effect for this lossless format. A missing or recycled bitmap is decoded first
	 * and kept on the paragraph. Returns true only when the write completed.
	 */
	public boolean saveCurrentPage(String path) {
		boolean ret = false;

		if (mCurPageInfo.isValid()) {
			TextLine tl = mCurPageInfo.getTopLine();
			// Paragraph 0 of the top line's chapter is the image paragraph that layoutChapter
			// sized.
			TextParagraph tp = tl.mTc.getParagraph(0);

			Bitmap bmp = tp.getBitmap();
			if (bmp == null || bmp.isRecycled()) {
				bmp = loadBitmap(tp.getImageHref(), mPageWidth,
						mPageHeight);
				if (bmp != null) {
					tp.setBitmap(bmp);
				}
			}

			if (bmp != null) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(path, false);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
					// Nulling fos after close stops the finally block from closing it a second
					// time.
					fos = null;

					ret = true;
				} catch (Exception ex) {
					Log.e(TAG, "saveCurrentPage error = " + ex.getMessage());
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Scans the spine entries after the bottom chapter, or before the top chapter, for the first
	 * chapter of type 0. It uses cached copies when present and otherwise parses without
	 * generating placeholders. The chapter found is laid out, cached and shown from its start, and
	 * its neighbours are requested asynchronously. Returns false if the scan runs off the spine or
	 * anything throws.
	 */
	public boolean goToReadableChapter(boolean next) {
		boolean ret = false;

		TextChapter tc = null;
		boolean valid = mCurPageInfo.isValid();

		try {
			if (valid) {
				if (next) {
					NavPoint point = mParser.getNextSpineNavPoint(mCurPageInfo.getBottomTc().getChapterIndex());
					while (point != null) {
						tc = getChapterFromCache(point.ChapterId);
						if (tc == null) {
							// false keeps a chapter without content as null instead of building a
							// placeholder page.
							tc = parseChapter(point, false);
						}

						if (tc != null
								&& tc.getType() == 0) {
							break;
						}

						point = mParser.getNextSpineNavPoint(point.Order);
					}
				} else {
					NavPoint point = mParser.getPreSpineNavPoint(mCurPageInfo.getTopTc().getChapterIndex());
					while (point != null) {
						tc = getChapterFromCache(point.ChapterId);
						if (tc == null) {
							tc = parseChapter(point, false);
						}

						if (tc != null
								&& tc.getType() == 0) {
							break;
						}

						point = mParser.getPreSpineNavPoint(point.Order);
					}
				}

				if (tc != null
						&& tc.getType() == 0) {
					layoutChapter(tc);
					addChapterToCache(tc);
					// Dropping any pending task for this id makes its later result be recycled,
					// since this copy is already cached.
					mTaskMap.remove(tc.getChapterId());

					getPageInfo(tc, mCurPageInfo, 0, 0,
							mPageHeight);

					mPrePageInfo.assign(mCurPageInfo);
					mNextPageInfo.assign(mCurPageInfo);
					loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()),
							false, true);
					loadChapter(mParser.getNextSpineNavPoint(tc.getChapterIndex()),
							false, true);

					ret = true;
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "goToReadableChapter error : " + ex.getMessage());
		}

		return ret;
	}

	// /////////////////////////////////
	// ****************************** //
	// **** 以下是画页面操作 *********** //
	// ****************************** //
	// /////////////////////////////////
	public void onDraw(Canvas canvas) {
		onDraw(canvas, mCurPageInfo);
	}

	/**
	 * Fills the background, then draws pi, or the current page when pi is null, as an image page
	 * or a generated page. Unzoomed, the image is fitted and centred. Zoomed, each call applies
	 * either the pending pan, clamped to the image edges, or the pending zoom step, never both.
	 * Only draws of the current page update mDisplayRect.
	 */
	private void onDraw(Canvas canvas, PageInfo pi) {
		if (canvas != null) {
			if (pi == null) {
				pi = mCurPageInfo;
			}

			canvas.drawColor(mBgColor);
			if (pi.isValid()) {
				if (pi.getType() == 0) {
					TextLine tl = pi.getTopLine();

					TextParagraph tp = tl.mTc.getParagraph(0);

					Bitmap bmp = tp.getBitmap();
					// The bitmap is decoded on first draw and kept on the paragraph for later
					// draws.
					if (bmp == null || bmp.isRecycled()) {
						bmp = loadBitmap(tp.getImageHref(),
								mPageWidth, mPageHeight);
						if (bmp != null) {
							tp.setBitmap(bmp);
						}
					}

					if (bmp != null) {
						// A total of exactly 1 refits from scratch, which also discards any
						// earlier pan and zoom held in mNewMatrix.
						if (mTotalZoom == 1.0f) {
							mMatrix.reset();

							// 按页面比例缩放图片
							float ws = mPageWidth / bmp.getWidth();
							float hs = mPageHeight / bmp.getHeight();
							float x = 0, y = 0;
							if (ws < hs) {
								mMatrix.postScale(ws, ws);
								y = (mPageHeight - bmp.getHeight() * ws)
										/ 2; // 居中显示
							} else {
								mMatrix.postScale(hs, hs);
								x = (mPageWidth - bmp.getWidth() * hs)
										/ 2; // 居中显示
							}

							mMatrix.postTranslate(x, y);
							canvas.drawBitmap(bmp, mMatrix, null);

							// mNewMatrix restarts from the fitted transform, and the zoom pivot
							// from the page centre.
							mNewMatrix.set(mMatrix);
							mMidPoint.set(mPageWidth / 2, mPageHeight / 2);
						} else {
							// A pan is pending when the end point differs from the start point.
							if (!mStartPoint.equals(mEndPoint.x, mEndPoint.y)) {
								float tx = mEndPoint.x - mStartPoint.x;
								float ty = mEndPoint.y - mStartPoint.y;

								// Horizontal pan is clamped so no image edge moves inside the
								// page. For example, with the right edge at 1000 on an 800-wide
								// page, a leftward drag is limited to -200; if the right edge is
								// already within the page, leftward movement is zero.
								if (tx < 0) {
									if (mPageWidth >= mDisplayRect.right) {
										tx = 0;
									} else if (tx < mPageWidth
											- mDisplayRect.right) {
										tx = mPageWidth - mDisplayRect.right;
									}
								} else {
									// A rightward drag is limited in the same way by how far the
									// left edge lies off the page.
									if (mDisplayRect.left >= 0) {
										tx = 0;
									} else if (tx > 0 - mDisplayRect.left) {
										tx = 0 - mDisplayRect.left;
									}
								}
								// Vertical pan uses the same rules with the top and bottom edges.
								if (ty < 0) {
									if (mPageHeight >= mDisplayRect.bottom) {
										ty = 0;
									} else if (ty < mPageHeight
											- mDisplayRect.bottom) {
										ty = mPageHeight - mDisplayRect.bottom;
									}
								} else {
									if (mDisplayRect.top >= 0) {
										ty = 0;
									} else if (ty > 0 - mDisplayRect.top) {
										ty = 0 - mDisplayRect.top;
									}
								}

								mNewMatrix.postTranslate(tx, ty);
								canvas.drawBitmap(bmp, mNewMatrix, null);
							} else {
								// With no movement, the pending zoom step is applied around
								// mMidPoint.
								if (mZoomLevel != 0) {
									mNewMatrix.postScale(mZoomLevel, mZoomLevel,
											mMidPoint.x, mMidPoint.y);
								}

								canvas.drawBitmap(bmp, mNewMatrix, null);
							}

							// Clearing the step and moving start to end means each gesture update
							// is applied once; later draws repeat the same matrix.
							mZoomLevel = 0;
							mStartPoint.set(mEndPoint.x, mEndPoint.y);
						}

						// Visible bounds come from the matrix translation and scale. The x scale
						// serves both axes because every scale applied here is uniform.
						if (pi == mCurPageInfo) {
							// NOTE 计算实际可见区域
							float[] values = new float[9];
							mNewMatrix.getValues(values);
							mDisplayRect.left = values[Matrix.MTRANS_X];
							mDisplayRect.top = values[Matrix.MTRANS_Y];
							mDisplayRect.right = mDisplayRect.left
									+ bmp.getWidth() * values[Matrix.MSCALE_X];
							mDisplayRect.bottom = mDisplayRect.top
									+ bmp.getHeight() * values[Matrix.MSCALE_X];
						}
					}
				} else {
					// draw special page
					drawSpecialPage(canvas, pi);
				}
			}
		}
	}

	/**
	 * 设置画笔样式
	 */
	private float getLayoutPaint(byte type) {
		float textSize = mTextSize;
		switch (type) {
		case 0:
		case 15:
			mLayoutPaint.setTypeface(Typeface.DEFAULT);
			break;
		case 31:
			textSize += 4f;
			mLayoutPaint.setTypeface(Typeface.DEFAULT_BOLD);
			break;
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			textSize += 2f;
			mLayoutPaint.setTypeface(Typeface.DEFAULT_BOLD);
			break;
		}

		mLayoutPaint.setTextSize(textSize);

		Paint.FontMetrics fm = mLayoutPaint.getFontMetrics();
		// For example, an ascent of -28 and a descent of 7 give a line height of 35, before
		// layoutChapter adds mLineSpace.
		mLineHeight = fm.descent - fm.ascent;
		return textSize;
	}

	/**
	 * 设置画笔样式
	 */
	private float getTextPaint(byte type) {
		float textSize = mTextSize;
		switch (type) {
		case 0:
		case 15:
			mPaint.setTypeface(Typeface.DEFAULT);
			break;
		case 31:
			textSize += 4f;
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			break;
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			textSize += 2f;
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			break;
		}

		mPaint.setTextSize(textSize);

		return textSize;
	}

	/**
	 * Expects the page's last two lines to be the two button paragraphs from generateSpecialPage.
	 * Every earlier line is drawn centred: type 31 lines stack down from 42dp and type 0 lines
	 * from 199dp. The buttons, 110dp and 154dp wide with 15dp between, are centred together 48dp
	 * below the last caption line, and their rects are stored for the click tests.
	 */
	private void drawSpecialPage(Canvas canvas, PageInfo pi) {
		List<TextLine> lineList = pi.getPageLines();

		float hy = dip2px(mContext, 42f); // TITLE Y
		float ry = dip2px(mContext, 199f); // RESULT Y
		// When the line three from the end holds a single character, its start moves back one
		// character and the previous line's end moves back one. The lines are changed in place, so
		// later draws no longer meet this case.
		TextLine tl = lineList.get(lineList.size() - 3);
		if (tl.mEnd - tl.mStart == 0) {
			tl.mStart--;

			TextLine tl1 = lineList.get(lineList.size() - 4);
			tl1.mEnd--;
		}

		int i = 0;
		for (i = 0; i < lineList.size() - 2; i++) {
			TextLine tl1 = lineList.get(i);

			TextParagraph tp = tl1.mTc.getParagraph(tl1.mParagraph);
			getTextPaint(tp.getType());
			mPaint.setTextAlign(Paint.Align.CENTER);

			if (tp.getType() == 31) {
				// NOTE CHAPTER TITLE
				hy += tl1.mHeight;
				// draw text
				if (tp.getContent() != null && tp.getContent().length() > 0) {
					// mEnd is inclusive, so mEnd + 1 gives the exclusive end.
					canvas.drawText(tp.getContent(), tl1.mStart, tl1.mEnd + 1,
							mPageWidth / 2, hy, mPaint);
				}
			} else if (tp.getType() == 0) {
				// NOTE RESULT
				ry += tl1.mHeight;
				// draw text
				canvas.drawText(tp.getContent(), tl1.mStart, tl1.mEnd + 1,
						mPageWidth / 2, ry, mPaint);
			}
		}

		// Button labels use the button colour at a fixed 16dp; the text colour and left alignment
		// are restored at the end.
		mPaint.setColor(mBtnColor);
		mPaint.setTextSize(dip2px(mContext, 16f));
		// 处理左边BTN
		TextLine ltl = lineList.get(i);
		TextParagraph ltp = ltl.mTc.getParagraph(ltl.mParagraph);
		// Button sizes overwrite the laid-out line width and height in place.
		ltl.mWidth = dip2px(mContext, 110f);
		ltl.mHeight = dip2px(mContext, 42f);

		// 处理右边BTN
		TextLine rtl = lineList.get(++i);
		TextParagraph rtp = rtl.mTc.getParagraph(rtl.mParagraph);
		rtl.mWidth = dip2px(mContext, 154f);
		rtl.mHeight = dip2px(mContext, 42f);

		float by = ry + dip2px(mContext, 48f);

		// 两个BTN在PAGE中间显示
		float bx = (mPageWidth - ltl.mWidth - rtl.mWidth - dip2px(mContext,
				15f)) / 2;

		// For example, on a 1080-pixel page at density 3 the buttons are 330 and 462 wide with a
		// 45 gap, so the left one starts at (1080 - 330 - 462 - 45) / 2 = 121.5.
		float left = bx;
		float right = left + ltl.mWidth;
		float top = by;
		float bottom = top + ltl.mHeight;
		// 左按钮描画位置
		mLeftBtnRect.set(left, top, right, bottom);
		// The label baseline sits 6dp below the button's vertical middle.
		float baseline = (bottom - top) / 2
				+ top
				+ dip2px(mContext, 6f);

		// 按钮形状
		Drawable d = mLeftBtnPressed ? mBtnPress : mBtnNormal;
		// The drawable is chosen by pressed state, so both drawables must be set before a
		// generated page is drawn.
		d.setBounds((int) mLeftBtnRect.left, (int) mLeftBtnRect.top,
				(int) mLeftBtnRect.right, (int) mLeftBtnRect.bottom);
		d.draw(canvas);
		// 按钮文字
		canvas.drawText(ltp.getContent(), (left + right) / 2, baseline, mPaint);

		// 右按钮描画位置
		left = right + dip2px(mContext, 15f);
		right = left + rtl.mWidth;
		mRightBtnRect.set(left, top, right, bottom);
		// 按钮形状
		d = mRightBtnPressed ? mBtnPress : mBtnNormal;
		d.setBounds((int) mRightBtnRect.left, (int) mRightBtnRect.top,
				(int) mRightBtnRect.right, (int) mRightBtnRect.bottom);

		d.draw(canvas);
		// 按钮文字
		canvas.drawText(rtp.getContent(), (left + right) / 2, baseline, mPaint);

		mPaint.setColor(mTextColor);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * Builds, but does not store, a bookmark for the current top line. It holds the chapter id and
	 * index, the paragraph and start word, the TOC title or an empty string, the current time, and
	 * the page's own percentage divided by the chapter count.
	 */
	public BookMark getBookMark() {
		BookMark bookMark = null;
		if (mCurPageInfo.isValid()) {
			bookMark = new BookMark();
			bookMark.mChapterId = mCurPageInfo.getTopTc().getChapterId();
			bookMark.mChapterIndex = mCurPageInfo.getTopTc().getChapterIndex();
			bookMark.mParagraph = mCurPageInfo.getTopLine().mParagraph;
			bookMark.mWord = mCurPageInfo.getTopLine().mStart;
			NavPoint sp = mParser
					.getSpineNavPoint(bookMark.mChapterIndex);
			NavPoint tp = mParser.getTocNavPointBySpine(sp);
			if (tp != null) {
				bookMark.mMarkText = tp.Text;
			} else {
				bookMark.mMarkText = "";
			}
			bookMark.mCreateTime = System.currentTimeMillis();
			bookMark.mModificationTime = System.currentTimeMillis();
			bookMark.mPercentage = mCurPageInfo.getPercentage()
					/ mParser.getChapterSize();
		}
		return bookMark;
	}

	/**
	 * 添加一个书签
	 */
	public boolean addBookMark() {
		boolean ret = false;
		if (mCurPageInfo.isValid()
				&& mCurPageInfo.getType() == 0) {
			BookMark bookMark = new BookMark();
			bookMark.mChapterId = mCurPageInfo.getTopTc().getChapterId();
			bookMark.mChapterIndex = mCurPageInfo.getTopTc().getChapterIndex();
			bookMark.mParagraph = mCurPageInfo.getTopLine().mParagraph;
			bookMark.mWord = mCurPageInfo.getTopLine().mStart;

			NavPoint sp = mParser
					.getSpineNavPoint(bookMark.mChapterIndex);
			NavPoint tp = mParser.getTocNavPointBySpine(sp);
			if (tp != null) {
				bookMark.mMarkText = tp.Text;
			} else {
				bookMark.mMarkText = "";
			}
			bookMark.mCreateTime = System.currentTimeMillis();
			bookMark.mModificationTime = System.currentTimeMillis();
			bookMark.mPercentage = mCurPageInfo.getPercentage()
					/ mParser.getChapterSize();

		}

		return ret;
	}

	public boolean deleteBookMarks() {
		boolean ret = false;
		if (mCurPageInfo.isValid()) {

		}

		return ret;
	}

	public boolean checkBookMark() {
		if (mCurPageInfo.isValid()) {

		}

		return false;
	}

	/**
	 * Progress through the whole book is the chapter index over the chapter count plus the page's
	 * own percentage scaled by the count. For example, chapter 3 of 10 with a page percentage of
	 * 0.5 gives 0.3 + 0.05 = 0.35; with no valid page it is 0.
	 */
	public float getPercentage(PageInfo pi) {
		float precentage = 0.0f;
		if (pi == null) {
			pi = mCurPageInfo;
		}

		if (pi.isValid()) {
			precentage = (float) pi.getTopTc().getChapterIndex()
					/ mParser.getChapterSize();
			precentage += pi.getPercentage()
					/ mParser.getChapterSize();
		}

		return precentage;
	}

	/**
	 * Judged by chapter index alone: any page of the first spine chapter counts, and so does
	 * having no valid page.
	 */
	public boolean isFirstPage() {
		if (!mCurPageInfo.isValid()) {
			return true;
		}

		return mCurPageInfo.getTopTc().getChapterIndex() == 0;
	}

	/**
	 * Uses the bottom chapter against the last spine index; no valid page also counts as last.
	 */
	public boolean isLastPage() {
		if (!mCurPageInfo.isValid()) {
			return true;
		}

		return mCurPageInfo.getBottomTc().getChapterIndex() == (mParser
						.getChapterSize() - 1);
	}

	/**
	 * When mPrePageInfo still equals the current page, it loads the previous spine chapter
	 * synchronously and computes its first page into mPrePageInfo; with no previous chapter it
	 * returns false. With a canvas it also draws that page.
	 */
	public boolean getPrePage(Canvas canvas) {
		boolean ret = false;

		if (mPrePageInfo.equals(mCurPageInfo)) {
			TextChapter tc = loadChapter(mParser.getPreSpineNavPoint(mCurPageInfo.getTopTc().getChapterIndex()),
					false, false);
			if (tc == null) {
				return ret;
			}

			// Paging backwards opens the previous chapter at paragraph 0, word 0.
			getPageInfo(tc, mPrePageInfo, 0, 0, mPageHeight);
			if (canvas != null) {
				this.onDraw(canvas, mPrePageInfo);
			}
		} else if (canvas != null) {
			this.onDraw(canvas, mPrePageInfo);
		}

		// Requests the chapter before the new previous page asynchronously; a later synchronous
		// load finds it in the cache if its task has finished.
		loadChapter(mParser.getPreSpineNavPoint(mPrePageInfo.getTopTc().getChapterIndex()),
				false, true);

		return true;
	}

	/**
	 * Makes sure a previous page exists, then shifts back one: next takes the old current and
	 * current takes the old previous. Returns false only when nothing lies before.
	 */
	public boolean prePage() {
		boolean ret = false;

		if (mCurPageInfo.equals(mPrePageInfo)) {
			if (!this.getPrePage(null)) {
				return ret;
			}
		}

		mNextPageInfo.assign(mCurPageInfo);
		mCurPageInfo.assign(mPrePageInfo);

		// Right after the shift, previous equals current again, which is the condition getPrePage
		// uses to compute a new previous page.
		this.getPrePage(null);

		// 判断是否跳章
		if (!mNextPageInfo
				.getTopTc()
				.getChapterId()
				.equalsIgnoreCase(
						mCurPageInfo.getTopTc().getChapterId())
				&& !this.isSpecialPage()) {
			// 统计翻页/跳页
			doTurnPageStatistic();
		}

		ret = true;

		return ret;
	}

	/**
	 * Mirrors getPrePage, starting from the bottom chapter and moving to the next spine entry.
	 */
	public boolean getNextPage(Canvas canvas) {
		boolean ret = false;

		if (mNextPageInfo.equals(mCurPageInfo)) {
			TextChapter tc = loadChapter(mParser.getNextSpineNavPoint(mCurPageInfo.getBottomTc().getChapterIndex()),
					false, false);
			if (tc == null) {
				return ret;
			}

			this.getPageInfo(tc, mNextPageInfo, 0, 0, mPageHeight);
			if (canvas != null) {
				this.onDraw(canvas, mNextPageInfo);
			}
		} else if (canvas != null) {
			this.onDraw(canvas, mNextPageInfo);
		}

		this.loadChapter(mParser.getNextSpineNavPoint(mNextPageInfo
				.getBottomTc().getChapterIndex()), false, true);

		return true;

	}

	private void doTurnPageStatistic() {

	}

	/**
	 * Mirrors prePage: previous takes the old current, current takes next, and getNextPage refills
	 * next.
	 */
	public boolean nextPage() {
		boolean ret = false;

		if (mCurPageInfo.equals(mNextPageInfo)) {
			if (!this.getNextPage(null)) {
				return ret;
			}
		}

		mPrePageInfo.assign(mCurPageInfo);
		mCurPageInfo.assign(mNextPageInfo);

		this.getNextPage(null);

		// 判断是否跳章
		if (!mPrePageInfo
				.getTopTc()
				.getChapterId()
				.equalsIgnoreCase(
						mCurPageInfo.getTopTc().getChapterId())
				&& !this.isSpecialPage()) {
			// 统计翻页/跳页
			doTurnPageStatistic();
		}

		ret = true;

		return ret;
	}

	/**
	 * Reloads the chapter under the current top line and returns to the same paragraph and word.
	 * The cache is cut down to that chapter and its neighbours are re-parsed.
	 */
	public void refresh() {
		if (mCurPageInfo.isValid()) {
			String chapterId = mCurPageInfo.getTopTc().getChapterId();
			int chapterIndex = mCurPageInfo.getTopTc().getChapterIndex();
			int paragraph = mCurPageInfo.getTopLine().mParagraph;
			int word = mCurPageInfo.getTopLine().mStart;
			goToBookMark(chapterId, chapterIndex, paragraph, word, true);
		}
	}

	/**
	 * 跳转至<Content>部分
	 */
	public void goToChapter(String chapterId, int chapterIndex, boolean reLoad) {
		try {
			NavPoint point = mParser.getTocNavPoint(chapterIndex);
			if (point != null) {
				point = mParser
						.getSpineNavPointByToc(point);
				if (point != null) {
					TextChapter curChapter = loadChapter(point, reLoad, false);
					if (curChapter != null) {
						if (reLoad) {
							List<TextChapter> tcList = new ArrayList<TextChapter>();
							tcList.add(curChapter);
							removeChapterExceptFromCache(tcList);
						}

						getPageInfo(curChapter, mCurPageInfo, 0, 0,
								mPageHeight);

						mPrePageInfo.assign(mCurPageInfo);
						mNextPageInfo.assign(mCurPageInfo);
						loadChapter(mParser.getNextSpineNavPoint(curChapter.getChapterIndex()),
								reLoad, true);
						loadChapter(mParser.getPreSpineNavPoint(curChapter.getChapterIndex()),
								reLoad, true);
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "goToChapter error : " + ex.getMessage());
		}
	}

	/**
	 * 跳转至指定的书签
	 */
	public void goToBookMark(String chapterId, int chapterIndex, int paragraph,
			int word, boolean reLoad) {
		try {
			NavPoint point;
			if (chapterIndex < 0) {
				point = mParser.getSpineNavPoint(chapterId);
			} else {
				point = mParser.getSpineNavPoint(chapterIndex);
			}

			TextChapter curChapter = loadChapter(point, reLoad, false);
			if (curChapter != null) {
				if (reLoad) {
					List<TextChapter> tcList = new ArrayList<TextChapter>();
					tcList.add(curChapter);
					removeChapterExceptFromCache(tcList);
				}

				getPageInfo(curChapter, mCurPageInfo, paragraph, word,
						mPageHeight);

				mPrePageInfo.assign(mCurPageInfo);
				mNextPageInfo.assign(mCurPageInfo);
				loadChapter(mParser.getNextSpineNavPoint(curChapter.getChapterIndex()),
						reLoad, true);
				loadChapter(mParser.getPreSpineNavPoint(curChapter.getChapterIndex()),
						reLoad, true);
			}
		} catch (Exception ex) {
			Log.e(TAG, "goToBookMark error : " + ex.getMessage());
		}
	}

	/**
	 * 跳转至指定的百分比位置
	 */
	public void goToPercentage(float percentage, boolean stop) {
		// Maps a fraction of the book to a spine index by truncation, lowering 1.0 to the last
		// chapter. For example, 0.55 of 10 chapters gives index 5, and 1.0 gives 10, lowered to 9.
		// Neighbours are requested only when stop is set.
		try {
			int idx = (int) (mParser.getChapterSize() * percentage);
			if (idx == mParser.getChapterSize()) {
				idx--;
			}

			NavPoint point = mParser.getSpineNavPoint(idx);
			if (point != null) {
				TextChapter curChapter = loadChapter(point, false, false);
				if (curChapter != null) {
					getPageInfo(curChapter, mCurPageInfo, 0, 0,
							mPageHeight);

					mPrePageInfo.assign(mCurPageInfo);
					mNextPageInfo.assign(mCurPageInfo);
					if (stop) {
						loadChapter(mParser.getNextSpineNavPoint(curChapter.getChapterIndex()),
								false, true);
						loadChapter(mParser.getPreSpineNavPoint(curChapter.getChapterIndex()),
								false, true);
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "goToPercentage error : " + ex.getMessage());
		}
	}

	/**
	 * Fills pi with the lines that fit in pageHeight. It starts at the line of the given paragraph
	 * that contains word, or that paragraph's first line if none does, and continues through later
	 * paragraphs from their first lines. For example, with 35-pixel lines on a 100-pixel page, two
	 * lines reach 70 and the third would reach 105, so the page holds two lines. A page never runs
	 * past the end of its chapter.
	 */
	private void getPageInfo(TextChapter tc, PageInfo pi, int paragraph,
			int word, float pageHeight) {
		int line = 0;
		boolean found = false;
		float height = 0f;

		pi.reset();

		// 首先找到该章节的第一行的位置
		TextParagraph tp = tc.getParagraph(paragraph);
		for (int i = 0; i < tp.getLineCount(); i++) {
			TextLine tl = tp.getLine(i);
			if (word >= tl.mStart && word <= tl.mEnd) {
				line = i;
				break;
			}
		}

		// 从该章节第一行数遍
		for (int p = paragraph; p < tc.getParagraphCount(); p++) {
			tp = tc.getParagraph(p);

			for (int i = line; i < tp.getLineCount(); i++) {
				// 找到了最末行的定位
				TextLine tl = tp.getLine(i);
				if (height + tl.mHeight > pageHeight) {
					found = true;
					break;
				} else {
					height += tl.mHeight;
					pi.addBottomLine(tl);
				}
			}

			if (found) {
				break;
			} else {
				line = 0;
			}
		}
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel. For example, 42dp at density
		// 2.625 is 110.25, plus 0.5 is 110.75, giving 110.
		return (int) (dpValue * scale + 0.5f);
	}
}
