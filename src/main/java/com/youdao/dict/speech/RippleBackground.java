package com.youdao.dict.speech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ripple behind the speech button: while recording its circle follows the voice volume; once
 * recording ends it breathes (grows and shrinks slowly) until the result or the error comes.
 */
public class RippleBackground extends View {
    private static final long BREATHING_PERIOD_MS = 1200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mScale = 0;
    private boolean mBreathing = false;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(64, 66, 145, 241));
    }

    /** normalizedVolume runs from 0 (silence) to 1 (loudest). */
    public void setRippleScale(float normalizedVolume) {
        mBreathing = false;
        mScale = Math.max(0, Math.min(1, normalizedVolume));
        invalidate();
    }

    /** Recording has ended: the volume ripple gives way to breathing. */
    public void stopVolumeAnimation() {
        mBreathing = true;
        invalidate();
    }

    public void stopBreathingAnimation() {
        mBreathing = false;
        mScale = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = mScale;
        if (mBreathing) {
            float phase = (SystemClock.uptimeMillis() % BREATHING_PERIOD_MS) / (float) BREATHING_PERIOD_MS;
            scale = 0.5f + 0.5f * (float) Math.abs(Math.sin(Math.PI * phase));
        }
        if (scale > 0) {
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * scale, mPaint);
        }
        if (mBreathing && isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
