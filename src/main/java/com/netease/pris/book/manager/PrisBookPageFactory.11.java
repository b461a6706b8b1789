package com.netease.pris.book.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisDoublePageInfo;
import com.netease.pris.book.model.PrisPageInfo;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.PrisTextLine;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.model.PrisWordUnit;
import java.util.HashMap;
import java.util.List;

public class PrisBookPageFactory implements BookPageFactoryImpl {

	private String mLocalBookFailTip;//本地书本打开错误提示
	private String mLocalBookFailIKnowTip;//本地书本打开错误提示中知道了按钮文字
	private IParser mParser;
	private HashMap<String, LoadChapterTask> mTaskMap;
	
	private float mPageContentWidth;
	private float mMiddlePadding;
	private int mOrientation;
	private float mChangeTextSize;
	private boolean mIsNight;
	
	//普通图片框的宽度和颜色
	private float mNormalImageFrameWidth;
	private int mNormalImageFrameColor;

	private int mTitleColor;
	private float mTitleSpace;
	private int mTitlePageBg;
    //标题页边距
	private float mTitlePageLeftPadding;
	private float mTitlePageRightPadding;
	private float mTitlePageTopPadding;
	private float mTitlePageBottomPadding;
	//标题页文字之间的间距
	private float mTitlePageLineGap;
	
	
	
	private int mHighlightColor;

	//根据正文里的标签pi.getTextLines(bt)
	private String extractContent(PrisDoublePageInfo dpi, BookTag bt) {
		StringBuilder content = new StringBuilder();
		if (bt == null || dpi.isValid()) {
			PrisPageInfo pi = dpi.mLeftPage;
			if (pi.isValid()) {
				List<PrisTextLine> tlList = pi.getTextLines(bt);
				if (tlList != null && tlList.size() > 0) {
					for (int i = 0; i < tlList.size(); i++) {
						PrisTextLine tl = tlList.get(i);
						PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
						if (tp.getContent() != null
								&& tp.getContent().length() > 0) {
							//本段开始位置
							int b =( tl.mTc.getChapterIndex() == bt.mBeginChapterIndex
									&& tl.mParagraph == bt.mBeginParagraph && tl.mStart < bt.mUnitBegin)
									? bt.mUnitBegin
									: tl.mStart;
							//本段结尾位置
							int e =( tl.mTc.getChapterIndex() == bt.mEndChapterIndex
									&& tl.mParagraph == bt.mEndParagraph && tl.mEnd > bt.mUnitEnd)
									? bt.mUnitEnd
									: tl.mEnd;
							//同页不同段，换行显示
							if (content.length() > 0 && tl.mIsFirstLine) {
								content.append('\n');
							}
							//只取文字单元
							for (int j = b; j < e + 1; j++) {
								PrisWordUnit wordUnit = tp.getWordUnit(j);
								if (wordUnit.mType == 0) {
									content.append(wordUnit.mWord);
								}
							}
						}
					}

				}
			}

			pi = dpi.mRightPage;
			if (pi.isValid()) {
				List<PrisTextLine> tlList = pi.getTextLines(bt);
				if (tlList != null && tlList.size() > 0) {
					for (int i = 0; i < tlList.size(); i++) {
						PrisTextLine tl = tlList.get(i);
						PrisTextParagraph tp = tl.mTc.getParagraph(tl.mParagraph);
						if (tp.getContent() != null
								&& tp.getContent().length() > 0) {
							int b = tl.mTc.getChapterIndex() == bt.mBeginChapterIndex
									&& tl.mParagraph == bt.mBeginParagraph && tl.mStart < bt.mUnitBegin?
											bt.mUnitBegin : tl.mStart;
							int e = tl.mTc.getChapterIndex() == bt.mEndChapterIndex
									&& tl.mParagraph == bt.mEndParagraph && tl.mEnd > bt.mUnitEnd?
											bt.mUnitEnd : tl.mEnd;
							if (content.length() > 0 && tl.mIsFirstLine) {
								content.append('\n');
							}
							for (int j = b; j < e + 1; j++) {
								PrisWordUnit wordUnit = tp.getWordUnit(j);
								if (wordUnit.mType == 0) {
									content.append(wordUnit.mWord);
								}
							}
						}
					}
				}
			}
		}
		return content.toString();
	}

	//找到该字所在的行，从该行开始排版一页
	private void getPageInfo(PrisTextChapter tc, PrisPageInfo pi, int paragraph,
			int word, float pageHeight, boolean cont) {
		int line = 0;
		PrisTextParagraph tp = tc.getParagraph(paragraph);
		for (int i = 0; i < tp.getLineCount(); i++) {
			PrisTextLine tl = tp.getLine(i);
			if (word >= tl.mStart && word <= tl.mEnd) {
				line = i;
				break;
			}
		}
		_getPageInfo(tc, pi, paragraph, line, pageHeight, cont);
	}

	/**
	 * Builds the page that ends at (paragraph, line) by walking backwards and inserting each line
	 * at the top. A value of -1 means the last paragraph of the chapter or the last line of the
	 * paragraph. If the walk runs out of text before the page fills, the page is laid out forward
	 * from the start of the last chapter visited instead.
	 */
	private void getPrePageInfo(PrisTextChapter tc, PrisPageInfo pi, int paragraph,
			int line, float pageHeight, boolean cont) {
		boolean found = false;
		float height = 0;
		PrisTextChapter oTc = null;
		pi.reset();
		while (tc != null) {
			oTc = tc;
			if (paragraph == -1) {
				paragraph = tc.getParagraphCount() - 1;
			}
			for (int i = paragraph; i >= 0; i--) {
				PrisTextParagraph tp = tc.getParagraph(i);
				// Going backwards, a type-40 paragraph met after lines are placed stays off this
				// page.
				if (pi.getPageLines().size() > 0 && tp.getType() == 40) {
					found = true;
					break;
				}
				if (line == -1) {
					line = tp.getLineCount() - 1;
				}
				for (int j = line; j >= 0; j--) {
					PrisTextLine tl = tp.getLine(j);
					if (tp.getType() == 41) {
						if (height + tl.mHeight > pageHeight) {
							found = true;
							break;
						} else {
							height += tl.mHeight;
							pi.addTopLine(tl);
						}
					} else {
						// This mirrors the forward layout. The bottom-most line uses the
						// last-of-page bottom gap, and each candidate is tested as if it were the
						// top line.
						if (height + (height > 0 ? tl.getTotalBottomGap() 
								: tl.getTotalBottomGapInLastLineOfPage()) + tl.mHeight
										+ tl.getTotalTopGapInFirstLineOfPage() > pageHeight) {
							found = true;
							break;
						} else {
							height += (height > 0 ? tl.getTotalBottomGap() 
									: tl.getTotalBottomGapInLastLineOfPage()) + tl.mHeight
											+ tl.getTotalTopGap();
							pi.addTopLine(tl);
						}
					}
				}
				if (!found) {
					line = -1;
				} else {
					break;
				}
			}
			if (found || !cont) {
				break;
			}
			// The line is already -1 after a full pass, so the previous chapter is read from its
			// very last line.
			tc = loadChapter(mParser.getPreSpineNavPoint(tc.getChapterIndex()), false, false);
			paragraph = -1;
		}
		if (!found) {
			_getPageInfo(oTc, pi, 0, 0, pageHeight, cont);
		}
	}

	private void getNextPageInfo(PrisTextChapter tc, PrisPageInfo pi, int paragraph,
			int line, float pageHeight, boolean cont) {
		_getPageInfo(tc, pi, paragraph, line, pageHeight, cont);
	}

	//传进有字数的，tp.getWordUnitCount()
	private void getPageInfo(PrisTextChapter tc, PrisPageInfo pi, int word, float pageHeight, boolean cont) {
		int wordnum = 0;
		
		for (int i = 0; i < tc.getParagraphCount(); i++) {
			//有末尾段的字数
			if (tc.getParagraph(i).getWordUnitCount() + wordnum > word) {
				getPageInfo(tc, pi, i, word - wordnum, pageHeight, cont);
				break;
			}
			//wordnum + 一个段落的字数
			wordnum += tc.getParagraph(i).getWordUnitCount();
		}
	}

	/**
	 * Lays out pi forward from the given paragraph and line, adding lines until the next one would
	 * pass pageHeight. pi is reset first, so it only ever holds this page. With cont true the walk
	 * goes on into the next spine chapter, and with cont false it stops at the end of tc.
	 */
	private void _getPageInfo(PrisTextChapter tc, PrisPageInfo pi, int paragraph,
			int line, float pageHeight, boolean cont) {
		boolean found = false;
		float height = 0;
		pi.reset();
		while (tc != null) {
			for (int i = paragraph; i < tc.getParagraphCount(); i++) {
				PrisTextParagraph tp = tc.getParagraph(i);
				// A type-40 paragraph closes the page once any line is on it, so it can only be
				// laid out at the top of an empty page.
				if (pi.getPageLines().size() > 0 && tp.getType() == 40) {
					found = true;
					break;
				}
				for (int j = line; j < tp.getLineCount(); j++) {
					PrisTextLine tl = tp.getLine(j);
					// A type-10 image-page paragraph takes a page alone. Its line is added only
					// while the page is still empty, and it always ends the page.
					if (tp.getType() == 10 && tp.isImagePage()) {
						if (height == 0) {
							pi.addBottomLine(tl);
						}
						found = true;
						break;
					}
					if (tp.getType() == 41) {
						if (height + (height > 0 ? tl.mHeight : 0) > pageHeight) {
							found = true;
							break;
						} else {
							height += (height > 0 ? tl.mHeight : 0);
							pi.addBottomLine(tl);
						}
					} else {
						// The fit test assumes this line is the last one on the page, but the
						// running height adds the normal bottom gap. The first line of a page uses
						// its own top gap.
						if (height
								+ (height > 0 ? tl.getTotalTopGap() : tl
										.getTotalTopGapInFirstLineOfPage()) + tl.mHeight + tl.getTotalBottomGapInLastLineOfPage() > pageHeight) {
							// A type-10 line that overflows is still kept if the space left is
							// more than two thirds of its height. For example, a 30-high line with
							// 25 left is kept, since 25 > 20.
							if (tp.getType() == 10) {
								if (pageHeight - height > (tl.mHeight * 2.0f / 3.0f)) {
									pi.addBottomLine(tl);
								}
							}
							found = true;
							break;
						} else {
							height += (height > 0 ? tl.getTotalTopGap() : tl
									.getTotalTopGapInFirstLineOfPage()) + tl.mHeight
									+ tl.getTotalBottomGap();
							pi.addBottomLine(tl);
						}
					}
				}
				if (!found) {
					line = 0;
				} else {
					break;
				}
			}
			if (found || !cont) {
				break;
			}
			tc = loadChapter(
					mParser.getNextSpineNavPoint(tc.getChapterIndex()),
					false, false);
			paragraph = 0;
			line = 0;
		}
	}

	/**
	 * Turns chapter-wide begin and end word offsets into paragraph and word positions on a
	 * BookTag. It returns early when an offset falls after the last paragraph that has words, or
	 * when begin comes after end.
	 */
	private void netToLocal(String chapterId, int beginWordIndex,
			int endWordIndex, String markText) {
		Log.d("TAG", "netToLocal1");
		NavPoint navPoint = mParser
				.getSpineNavPoint(1);

		if (navPoint != null) {
			Log.d("TAG", "netToLocal2");
			PrisTextChapter tc = loadChapter(navPoint, true,
					false);
			if (tc != null
					&& tc.getType() == 0) {
				BookTag bookTag = new BookTag();
				bookTag.mMarkText = markText;
				bookTag.mTagColor = mHighlightColor;
				bookTag.mBeginChapterId = tc.getChapterId();
				bookTag.mEndChapterId = tc.getChapterId();
				bookTag.mBeginChapterIndex = tc.getChapterIndex();
				bookTag.mEndChapterIndex = tc.getChapterIndex();

				int wordCount = 0;
				int textParagraphCount = tc.getParagraphCount();
				for (int i = 0; i < textParagraphCount; i++) {
					PrisTextParagraph textParagraph = tc.getParagraph(i);
					// With paragraphs of 5 and 8 words, offset 5 lands exactly at the end of
					// paragraph 0 and becomes paragraph 1, word 0. Offset 7 becomes paragraph 1,
					// word 2.
					if (textParagraph.getWordNum() + wordCount == beginWordIndex) {
						int index = i;
						int wordNum = 0;
						while (wordNum == 0 && index++ < textParagraphCount) {
							wordNum = tc.getParagraph(index).getWordNum();
						}
						if (wordNum > 0) {
							bookTag.mBeginParagraph = index;
							bookTag.mBeginWord = 0;
						} else {
							return;
						}

						break;
					} else if (textParagraph.getWordNum() + wordCount > beginWordIndex) {
						bookTag.mBeginParagraph = i;
						bookTag.mBeginWord = beginWordIndex - wordCount;
						
						break;
					}

					wordCount += textParagraph.getWordNum();
				}

				wordCount = 0;
				for (int i = 0; i < textParagraphCount; i++) {
					PrisTextParagraph textParagraph = tc.getParagraph(i);
					if (textParagraph.getWordNum() + wordCount == endWordIndex) {
						int index = i;
						int wordNum = 0;
						while (wordNum == 0 && index++ < textParagraphCount) {
							wordNum = tc.getParagraph(index).getWordNum();
						}
						if (wordNum > 0) {
							bookTag.mEndParagraph = index;
							bookTag.mEndWord = 0;
						} else {
							return;
						}

						break;
					} else if (textParagraph.getWordNum() + wordCount > endWordIndex) {
						bookTag.mEndParagraph = i;
						bookTag.mEndWord = endWordIndex - wordCount;
						break;
					}

					wordCount += textParagraph.getWordNum();
				}

				if (bookTag.mBeginParagraph <= bookTag.mEndParagraph) {
					if (bookTag.mBeginParagraph == bookTag.mEndParagraph) {
						PrisTextParagraph beginParagraph = tc.getParagraph(bookTag.mBeginParagraph);
						// The word positions are used as character indexes into the content, and
						// the end is exclusive.
						bookTag.mSelectText = beginParagraph.getContent().substring(bookTag.mBeginWord, bookTag.mEndWord);
					} else if (bookTag.mBeginParagraph < bookTag.mEndParagraph) {
						PrisTextParagraph beginParagraph = tc.getParagraph(bookTag.mBeginParagraph);
						String beginContent = beginParagraph.getContent().substring(bookTag.mBeginWord);
						String endContent = tc.getParagraph(bookTag.mEndParagraph).getContent().substring(0, bookTag.mEndWord);
						bookTag.mSelectText = beginContent + endContent;
					}
				} else {
					return;
				}
					
				bookTag.mCreateTime = System.currentTimeMillis();
				bookTag.mModificationTime = bookTag.mCreateTime;
				bookTag.mPercentage = tc.getPercentage(bookTag.mBeginParagraph, bookTag.mBeginWord) / mParser.getChapterSize();
				
			}
		}

	}

	class NetInfo {
		public String mBookId;
		public String mChapterId;
		public int mBeginIndex;
		public int mEndIndex;
	}

	/**
	 * This is the inverse of the paragraph/word split: it sums the word counts of the earlier
	 * paragraphs. A tag at paragraph 1, word 2, after a 5-word paragraph, gives 7. Both indexes
	 * are counted in the begin chapter.
	 */
	private NetInfo localToNet(BookTag bookTag) {
		NetInfo netInfo = new NetInfo();
		netInfo.mBookId = bookTag.mBookId;
		netInfo.mChapterId = bookTag.mBeginChapterId;

		NavPoint navPoint = mParser
				.getSpineNavPoint(netInfo.mChapterId);
		PrisTextChapter tc = loadChapter(navPoint, true, false);
		int beginIndex = 0;
		int endIndex = 0;
		for (int i = 0; i < bookTag.mBeginParagraph; i++) {
			beginIndex += tc.getParagraphWordNum(i);
		}

		beginIndex += bookTag.mBeginWord;

		netInfo.mBeginIndex = beginIndex;

		for (int i = 0; i < bookTag.mEndParagraph; i++) {
			endIndex += tc.getParagraphWordNum(i);
		}
		endIndex += bookTag.mEndWord;

		netInfo.mEndIndex = endIndex;

		return netInfo;
	}

	/**
	 * Landscape shows two pages side by side. A width of 1000 with a padding of 20 gives (1000 -
	 * 40) / 2 = 480.
	 */
	@Override
	public int getPageContentWidth() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE ?
				(int)((mPageContentWidth - 2 * mMiddlePadding) / 2) : (int)mPageContentWidth;
	}


	@Override
	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	@Override
	public boolean setTitleSpace(float titleSpace) {
		if (mTitleSpace != titleSpace) {
			mTitleSpace = titleSpace;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setIsNight(boolean isNight) {
		this.mIsNight = isNight;
	}
	
	@Override
	public void setNormalImageFrameWidth(float normalImageFrameWidth) {
		mNormalImageFrameWidth = normalImageFrameWidth;
	}
	
	@Override
	public void setNormalImageWidthColor(int normalImageFrameColor) {
		mNormalImageFrameColor = normalImageFrameColor;
	}
	
	@Override
	public boolean setChangeTextSize(float changeTextSize) {
		if (mChangeTextSize != changeTextSize) {
			mChangeTextSize = changeTextSize;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setLocalBookFailTip(String tip) {
		mLocalBookFailTip = tip;
	}

	@Override
	public void setLocalBookFailKnowTip(String tip) {
		mLocalBookFailIKnowTip = tip;
	}
	
	@Override
	public void setTitlePagePadding(float left, float right,
			float top, float bottom) {
		mTitlePageLeftPadding = left;
		mTitlePageRightPadding = right;
		mTitlePageTopPadding = top;
		mTitlePageBottomPadding = bottom;
	}
	
	@Override
	public void setTitlePageBg(int color) {
		mTitlePageBg = color;
	}
	
	@Override
	public void setTitlePageLineGap(float gap) {
		mTitlePageLineGap = gap;
	}
	

	class LoadChapterTask extends
	AsyncTask<NavPoint, Void, PrisTextChapter> {

		private NavPoint mNavPoint;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected PrisTextChapter doInBackground(NavPoint... navPoints) {
			PrisTextChapter tc = null;
			mNavPoint = navPoints[0];
			try {
				if (mNavPoint != null) {
					tc = parseChapter(mNavPoint, true);

					layoutChapter(tc);

					loadBookTags(tc);
				}

			} catch (Exception ex) {
				Log.e("BookPageFactory", "load chapter = " + mNavPoint.ChapterId
						+ " error:" + ex.getMessage());
				tc = null;
			}
			return tc;
		}

		/**
		 * Only the task still registered for its chapter id adds its result to the cache and
		 * clears the entry. A chapter loaded by a superseded task is recycled instead.
		 */
		@Override
		protected void onPostExecute(PrisTextChapter tc) {
			if (mTaskMap != null) {
				LoadChapterTask r = mTaskMap.get(mNavPoint.ChapterId);
				if (r == this) {
					if (tc != null) {
						addChapterToCache(tc);
					}
					mTaskMap.remove(mNavPoint.ChapterId);
				} else {
					if (tc != null) {
						tc.recycle();
					}
				}
			}
		}

	}


	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 11dp at density 1.5 gives 16.5 + 0.5, which is
		// 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static Bitmap getThumImage(Bitmap bitmap, int clipWidth,
			int clipHeight) {
		if (bitmap == null) {
			return null;
		}
		Matrix m = new Matrix();
		float ratio = 0;
		Bitmap tmp = null;
		if (clipWidth > 0 && clipHeight <= 0) {
			float rate_w = ((float) bitmap.getWidth()) / clipWidth;
			float rate_h = ((float) bitmap.getHeight()) / clipHeight;

			if (rate_w < rate_h) {
				ratio = rate_w;
			} else {
				ratio = rate_h;
			}
		} else if (clipWidth > 0 && clipWidth != bitmap.getWidth()) {
			ratio = ((float) bitmap.getWidth()) / clipWidth;
		} else if (clipHeight > 0 && clipHeight != bitmap.getHeight()) {
			ratio = ((float) bitmap.getHeight()) / clipHeight;
		} else {
			// When no scaling is needed, the input bitmap itself is returned.
			return bitmap;
		}

		clipWidth = (int) (clipWidth * ratio);
		clipHeight = (int) (clipHeight * ratio);
		// Crop sizes are clamped to the source so the crop stays inside the bitmap.
		if (clipWidth <= 0 || clipWidth > bitmap.getWidth()) {
			clipWidth = bitmap.getWidth();
		}

		if (clipHeight <= 0 || clipHeight > bitmap.getHeight()) {
			clipHeight = bitmap.getHeight();
		}

		m.setScale(1 / ratio, 1 / ratio);

		Bitmap b = null;
		try {
			int pading_x = (bitmap.getWidth() - clipWidth) >> 1;
			// The crop is centred horizontally and centred vertically on the upper third. In the
			// example above, 900 / 3 - 400 / 2 = 100.
			int pading_y = (bitmap.getHeight() / 3) - (clipHeight / 2);
			if (pading_y < 0) {
				pading_y = 0;
			}
			 long s=System.currentTimeMillis();
			b = Bitmap.createBitmap(bitmap, pading_x, pading_y, clipWidth,
					clipHeight, m, true);
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();

			if (tmp != null) {
				tmp.recycle();
			}
			b = null;
			System.gc();
		}
		return b;
	}
}
