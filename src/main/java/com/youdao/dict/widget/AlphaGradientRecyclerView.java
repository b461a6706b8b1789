/*
 * A RecyclerView that fades its content toward the top edge. dispatchDraw renders the children
 * into an offscreen layer, then draws a vertical gradient over it with DST_IN, so each child pixel
 * keeps only as much alpha as the gradient has at that height. The gradient is rebuilt in every
 * onMeasure from the measured height, so measuring must happen before the first draw.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AlphaGradientRecyclerView extends RecyclerView {

    private Paint mPaint;
    private Xfermode mXfermode;
    private LinearGradient mGradient;

    public AlphaGradientRecyclerView(Context context) {
        super(context);
        init();
    }

    public AlphaGradientRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlphaGradientRecyclerView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The gradient runs from fully transparent at y=0 to opaque at 40% of the height, and
        // CLAMP keeps everything below that opaque; with height 500 the fade covers the top 200
        // pixels.
        mGradient = new LinearGradient(0, 0, 0, (float) (getMeasuredHeight() / 2.5),
                new int[] { 0, 0xFF000000}, null,
                Shader.TileMode.CLAMP);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer is saved while mPaint still has no xfermode, so the layer itself composites
        // normally when restored.
        final int saved = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(),
                mPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        mPaint.setXfermode(mXfermode);
        mPaint.setShader(mGradient);
        // DST_IN keeps the children already drawn in the layer and scales their alpha by the
        // gradient's alpha; the gradient's colour itself is not drawn.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // The xfermode is cleared again so the next frame's saveLayer, which reuses mPaint, starts
        // from a plain paint.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saved);
    }
}
