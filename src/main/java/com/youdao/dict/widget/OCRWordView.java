/*
 * Draws a looked-up word and a few lines of its translations as text, starting near the middle of
 * the view. setWord and setResult store the content and redraw, clearWord empties and hides it,
 * and setLock freezes everything: while locked, setWord and setResult do nothing and invalidate is
 * suppressed. onDraw places the word, then each translation, and hands any translation wider than
 * maxWidth to drawLines, which splits it over several lines. The two methods share startY and
 * currentTransLines as a running cursor and line count.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.model.YDLocalDictEntity;

import java.util.List;

public class OCRWordView extends View {

    private String word;

    private Paint mPaint;

    private List<String> trans;

    private int wordColor;
    private int phoneticColor;

    private int maxWidth;
    private int wordSize;
    private int phoneticSize;
    private int transSize;

    private int maxTransLines;
    private int currentTransLines;

    private int startY;
    private int startX;

    private boolean isLock;

    private Rect mRect;

    private final String FONT_NAME = "font/segoeui.ttf";

    public OCRWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Resources res = getResources();
        mPaint = new Paint();

        wordColor = res.getColor(R.color.white);
        phoneticColor = res.getColor(R.color.text_grey);

        mPaint.setAntiAlias(true);

        wordSize = Util.dip2px(getContext(), 20);
        phoneticSize = Util.dip2px(getContext(), 15);
        transSize = Util.dip2px(getContext(), 15);
        maxWidth = Util.dip2px(getContext(), 220);

        // onDraw stops once currentTransLines exceeds this value; the count is checked after each
        // line is drawn.
        maxTransLines = 3;
        mRect = new Rect();
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setWord(String word) {
        if (!isLock) {
            reset();
            this.word = word;
            invalidate();
        }
    }

    @Override
    public void invalidate() {
        if (!isLock) {
            super.invalidate();
        }
    }

    /**
     * Only the translations are taken from the entity; a null entity or a locked view leaves the
     * content unchanged.
     */
    public void setResult(YDLocalDictEntity entity) {

        if (!isLock && entity != null) {
            trans = entity.translations;
            setVisibility(VISIBLE);
            invalidate();
        }
    }

    /**
     * Runs even when locked, but the redraw then goes through the suppressed invalidate.
     */
    public void clearWord() {
        reset();
        setVisibility(GONE);
        invalidate();
    }

    private void reset() {
        word = "";
        trans = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        int topMargin = Util.dip2px(getContext(), 20);
        int bgWidth = Util.dip2px(getContext(), 280);
        int bgHeight = Util.dip2px(getContext(), 10 + 78 + 104);
        // The text block starts 20 dp inside a 280 x 192 dp box centred on the canvas. For
        // example, at 3 px per dp on a 1080 x 1920 canvas, startX = 60 + (1080 - 840) / 2 = 180
        // and startY = 60 + (1920 - 576) / 2 = 732.
        startY = topMargin + (height - bgHeight) / 2;
        startX = topMargin + (width - bgWidth) / 2;

        if (!TextUtils.isEmpty(word)) {
            mPaint.getTextBounds(word, 0, word.length(), mRect);
            mPaint.setTextSize(wordSize);
            mPaint.setColor(wordColor);
            ViewUtils.drawLine(word, canvas, mPaint, startX, startY, maxWidth, mRect);
        }
        // The cursor always moves past the word and the phonetic gap, even when no word was drawn.
        // With the 20 dp and 15 dp sizes at 3 px per dp, this adds 57 + 65 = 122 px.
        startY += (wordSize + phoneticSize) / 2 + 5;
        startY += phoneticSize + 20;
        currentTransLines = 0;
        if (trans != null) {
            mPaint.setColor(wordColor);
            mPaint.setTextSize(transSize);

            String tmp = null;
            for (int i = 0; i < trans.size(); i++) {
                mPaint.getTextBounds(trans.get(i), 0, trans.get(i).length(), mRect);
                if (mRect.width() == 0 || mRect.height() == 0) {
                    continue;
                }

                if ((mRect.right - mRect.left) > maxWidth) {
                    //如果发生换行，则重新计算坐标
                    tmp = trans.get(i);
                    drawLines(tmp, canvas);
                } else {
                    currentTransLines++;
                    ViewUtils.drawLine(trans.get(i), canvas, mPaint, startX, startY, maxWidth, mRect);
                    startY += (transSize + 10);
                }
                if (currentTransLines > maxTransLines) {
                    return;
                }
            }
        }
    }

    /**
     * The typeface is created from the asset on each call; a null manager leaves the paint's
     * current typeface.
     */
    public void setFont(AssetManager manager) {
        if (manager != null) {
            Typeface mTypeface = Typeface.createFromAsset(manager, FONT_NAME);
            mPaint.setTypeface(mTypeface);
        }
    }

    private void drawLines(String tmp, Canvas canvas) {
        if (TextUtils.isEmpty(tmp)) {
            return;
        }
        // Each pass draws one line: the whole remainder if it is narrower than maxWidth, otherwise
        // the longest prefix that is, found by trying shorter prefixes from the full length down.
        // The i == 1 case takes one character even when that character alone is too wide, and
        // every pass raises the line count, so the loop ends. Both branches move startY down by
        // transSize + 10 and stop once the line limit is passed.
        while (currentTransLines <= maxTransLines) {
            mPaint.getTextBounds(tmp, 0, tmp.length(), mRect);
            if ((mRect.right - mRect.left) < maxWidth) {
                currentTransLines++;
                ViewUtils.drawLine(tmp, canvas, mPaint, startX, startY, maxWidth, mRect);
                startY += (transSize + 10);
                return;
            }
            if (currentTransLines > maxTransLines) {
                return;
            }
            String subStr = null;
            for (int i = tmp.length(); i > 0; i--) {
                mPaint.getTextBounds(tmp, 0, i, mRect);
                if (i == 1 || (mRect.right - mRect.left) < maxWidth) {
                    subStr = tmp.substring(0, i);
                    tmp = tmp.substring(i);
                    currentTransLines++;
                    ViewUtils.drawLine(subStr, canvas, mPaint, startX, startY, maxWidth, mRect);
                    if (currentTransLines <= maxTransLines) {
                        startY += (transSize + 10);
                        break;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }
}
