/*
 * Draws a list of OCR translation strings in white, one line per string, wrapping any string wider
 * than the line length. Each line's length limit mWidth comes from the canvas height, and
 * successive lines step along x by one font height from a start near the right edge. setResult
 * triggers a redraw that starts again from the first line.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;

import java.util.List;

public class OCRDictResultView extends View {

	private Paint mPaint = new Paint();
	int mHeight, mWidth;
	Path mPath;
	Rect boundRect;
	Context mContext;

	List<String> trans;

	int mFontSize;
	int mFontHeight;
	/**
	 * -1 marks that the layout values have not yet been taken from a canvas.
	 */
	int mMarginBottom = -1;
	
	int backgroundColor;
	
	int startX;
	int startY;
	public OCRDictResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFontSize = Util.dip2px(context, 20);
		mPaint = new Paint();
		mPath = new Path();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setLinearText(true);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(mFontSize);
		backgroundColor = this.getResources().getColor(R.color.trans_gray);
		mHeight = mFontSize*6 + 20;
		boundRect = new Rect();
		mContext = context;
		mFontHeight = ViewUtils.getFontHeight(mPaint);
	}
	
	public void setResult(List<String> trans) {
		this.trans = trans;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		//首次进入特别处理定位坐标
		if (mMarginBottom == -1) {
			// Computed once from the first canvas: the margin leaves 257 dp before the right edge,
			// and the line length is the canvas height less two font heights; later draws reuse
			// these even if the canvas size changes.
			mMarginBottom = width - Util.dip2px(mContext, 257);
			mWidth = height - mFontHeight*2;
		}
		
		// Reset on each draw so drawing restarts from the first line's position.
		startX = width - mMarginBottom + 5;
		startY = height - mFontHeight;

		if (trans != null) {
			mPaint.setColor(Color.WHITE);
			for (int i=0; i<trans.size(); i++) {
				mPaint.getTextBounds(trans.get(i), 0, trans.get(i).length(), boundRect);
				// Strings wider than mWidth are wrapped; the rest are drawn as one line.
				if (boundRect.right - boundRect.left > mWidth) {
					drawLines(trans.get(i), canvas);
				} else {
					ViewUtils.drawLine(trans.get(i), canvas, mPaint, 
							startX, startY, mWidth, boundRect);
					startX += mFontHeight;
				}
			}
		}
	}
	
	private void drawLines(String tmp, Canvas canvas) {
		if (TextUtils.isEmpty(tmp)) {
			return;
		}
		String sub;
		do {
			mPaint.getTextBounds(tmp, 0, tmp.length(), boundRect);
			if (boundRect.right - boundRect.left < mWidth) {
				ViewUtils.drawLine(tmp, canvas, mPaint, startX, startY, mWidth, boundRect);
				startX += mFontHeight;
				break;
			}
			// Shrinks the prefix until it fits; k == 1 forces at least one character out, so a
			// glyph wider than mWidth still advances the loop. With mWidth 300 and a 500-pixel
			// string, the longest prefix under 300 is drawn and the rest goes round again.
			for (int k=tmp.length(); k>0; k--) {
				mPaint.getTextBounds(tmp, 0, k, boundRect);
				if (k == 1 || boundRect.right - boundRect.left < mWidth) {
					sub = tmp.substring(0,k);
					tmp = tmp.substring(k);
					ViewUtils.drawLine(sub, canvas, mPaint, startX, startY, mWidth, boundRect);
					startX += mFontHeight;
					break;
				}
			}
		} while (tmp.length() > 0);
	}
}
