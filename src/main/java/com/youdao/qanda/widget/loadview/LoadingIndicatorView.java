package com.youdao.qanda.widget.loadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: three dots that pulse in turn while it is shown. show() makes it visible,
 * hide() hides it.
 */
public class LoadingIndicatorView extends View {
    private static final int DOT_COUNT = 3;
    private static final long FRAME_MILLIS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mActiveDot;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mActiveDot = (mActiveDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public LoadingIndicatorView(Context context) {
        super(context);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(mTick);
        postDelayed(mTick, FRAME_MILLIS);
    }

    public void hide() {
        removeCallbacks(mTick);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth() / (DOT_COUNT * 4f), getHeight() / 2f);
        float gap = getWidth() / (float) DOT_COUNT;
        for (int i = 0; i < DOT_COUNT; i++) {
            mPaint.setColor(i == mActiveDot ? 0xFF666666 : 0xFFCCCCCC);
            canvas.drawCircle(gap * i + gap / 2f, getHeight() / 2f, radius, mPaint);
        }
    }
}
