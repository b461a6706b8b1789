/*
 * Fills a single rectangle in a fixed color once setRect supplies one; until then it draws nothing
 * over its area.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class OcrPreviewFrameRectView extends View {

    private Paint mPaint = new Paint();
    RectF mRect; // 绘制的中间的框
    public OcrPreviewFrameRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#40f60c11"));
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // 绘制中间的矩形
        if (mRect != null) {
            canvas.drawRect(mRect,mPaint);
        }

    }

    /**
     * Both overloads copy the rectangle into a new RectF, so later changes to the caller's object
     * do not move the frame, then request a redraw.
     */
    public void setRect(Rect rect) {
        mRect = new RectF(rect);
        invalidate();
    }

    public void setRect(RectF rect) {
        mRect = new RectF(rect);
        invalidate();
    }

}
