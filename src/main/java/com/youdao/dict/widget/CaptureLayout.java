/*
 * A camera-capture overlay that draws the focus-frame bitmap and dims the rest of the screen
 * around it. The bitmap is centred horizontally on the canvas and vertically on the framing
 * rectangle that CameraManager reports. Four mask rectangles then cover everything outside the
 * bitmap. When no framing rectangle is available yet, nothing is drawn.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.common.ocr.CameraManager;

public final class CaptureLayout extends View {

    
    //蒙板颜色
    private int mMaskColor;
    
    //背景图
    private Bitmap mOcrAreaBg;
    
    //绘制Bitmap的画笔
    private Paint mPaint;
    
    //蒙板用的矩阵
    private Rect mBox;    
    
    private Context mContext;  
    
    /**
     * The framing rectangle, fetched once on the first draw that can get it and reused on every
     * later draw.
     */
    Rect frame;
    
    private int frontColor;
    
    //动画状态标示
    boolean isAnimateOn = true;
    int bgWidth;
    int bgHeight;
    int count;
    long time;

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Caches the bitmap's width and height so onDraw does no resource lookups. mBox and mPaint are
     * created once here and reused on every draw, so drawing allocates no new objects.
     */
    private void init(Context ct) {
        mContext = ct;
        mBox = new Rect();
        Resources res = getResources();
        mMaskColor = res.getColor(R.color.capturelayout_mask);
        this.frontColor = res.getColor(R.color.black);
        this.mOcrAreaBg = ((BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_ocr_focus)).getBitmap();
        bgWidth = mOcrAreaBg.getWidth();
        bgHeight = mOcrAreaBg.getHeight();
        count = 0;
        time = System.currentTimeMillis();
        
        isAnimateOn = false;
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }
    
    
    /**
     * GONE removes the overlay from layout entirely, whereas INVISIBLE would keep its space.
     * invalidate asks for a redraw.
     */
    public void setIsShow ( boolean visable ) {
        if ( visable ) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
        invalidate();
    }
    
    
    @Override
    public boolean isInEditMode() {
        return true;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        if ( frame == null && CameraManager.get() != null)
        	frame = CameraManager.get().getScreenFramingRect(mContext);  
        if ( frame == null )
        	return;
        
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        
        // Centres the bitmap vertically on the frame. For example, frame top 400 and bottom 1000
        // with bgHeight 400 gives 400 + 300 - 200 = 500.
        int intentTop = frame.top + ((frame.bottom - frame.top) / 2) - bgHeight/2;

        int top = intentTop;
        // Centres horizontally on the canvas rather than on the frame. A 1080-wide canvas with a
        // 600-wide bitmap gives left = 240.
        int left = (width - bgWidth) / 2;
        
        //记得复位
        mPaint.setColor(frontColor);
        canvas.drawBitmap(mOcrAreaBg, left, top, mPaint);
        
        //记得复位
        mPaint.setColor(mMaskColor);
        
        // The four rectangles tile the area outside the bitmap: a full-height strip on the left,
        // the parts above and below the bitmap, and a full-height strip on the right.
        mBox.set(0, 0, left, height);
        canvas.drawRect(mBox, mPaint);
        mBox.set(left, 0, left + bgWidth, top);
        canvas.drawRect(mBox, mPaint);
        mBox.set(left, top + bgHeight, left + bgWidth, height);
        canvas.drawRect(mBox, mPaint);
        mBox.set(left + bgWidth, 0, width, height);
        canvas.drawRect(mBox, mPaint);
    }
}
