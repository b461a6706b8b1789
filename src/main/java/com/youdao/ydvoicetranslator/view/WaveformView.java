/*
 * Draws five stacked sine curves across the view whose height follows the latest amplitude, and
 * each updateAudioData call advances the phase so the waves appear to move. init builds the paints
 * once: the first wave is thick and opaque, the others thinner and fainter. onSizeChanged sets the
 * peak drawable height, and onDraw rebuilds one shared Path per wave, tapering each curve to zero
 * at both edges.
 */
package com.youdao.ydvoicetranslator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class WaveformView extends View {

    /**
     * Raw amplitude that maps to a full-height wave in the int overload; larger values are capped
     * at 1.
     */
    private static final float MAX_AMPLITUDE_TO_DRAW = 6192f;

    private float mFrequency = 1.5f;

    private float mAmplitude = 1;

    private int mNumberOfWaves = 5;

    private float mPhaseShift = -0.15f;

    private float mDensity = 5.0f;

    private float mPhase = 0;

    private float mMaxAmplitude = 0f;

    private Path mPath = null;

    private boolean mDrawLock = false;

    private ArrayList<Paint> mPaintsArray = new ArrayList<>();

    private int mViewWidth = 0;

    private int mViewHeight = 0;

    public WaveformView(Context context) {
        super(context);

        init();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        for (int i = 0; i < mNumberOfWaves; i++) {
            // For i = 1..4 this gives about 0.867, 0.733, 0.6 and 0.467; the alpha is multiplier *
            // 0.4 * 255, so i = 1 gets 88 and i = 4 gets 47.
            final float multiplier = Math.min(1f, (((1f - (i / ((float)mNumberOfWaves))) / 3f) * 2f) + (1f / 3f));
            if (i == 0) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);

                mPaintsArray.add(paint);
            } else {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setColor(Color.WHITE);
                paint.setAlpha((int) (1f * multiplier * 0.4 * 255));
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);

                mPaintsArray.add(paint);
            }
        }
         mPath = new Path();
    }

    @Override protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        mViewWidth = xNew;
        mViewHeight = yNew;

        // Leaves 4 px above and below so that the 4 px stroke at full amplitude stays inside the
        // view.
        mMaxAmplitude = ((float) mViewHeight / 2f) - 4f;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mDrawLock) {
            mDrawLock = true;
            float halfHeight = mViewHeight / 2f;
            float mid = mViewWidth / 2f;
            for (int i = 0; i < mNumberOfWaves; i++) {
                final float progress = 1f - (i / (float) mNumberOfWaves);
                // The front wave (i = 0) gets 1.0 of the amplitude, the others 0.7, 0.4, 0.1 and
                // -0.2, so the last one is small and mirrored.
                final float normedAmplitude = (1.5f * progress - 0.5f) * mAmplitude;
                mPath.reset();
                // Steps every 5 px and runs one step past the width so that each curve reaches the
                // right edge.
                for (float x = 0; x < mViewWidth + mDensity; x += mDensity) {
                    // Parabolic envelope that is 1 at the centre and 0 at both edges; at width 400
                    // and x = 100 it gives 1 - (-0.5)^2 = 0.75.
                    final float scaling = (float) (-Math.pow(1f / mid * (x - mid), 2) + 1);
                    final double y = mMaxAmplitude * scaling * normedAmplitude
                            * Math.sin(2f * Math.PI * (x / (float) mViewWidth) * mFrequency + mPhase) + halfHeight;
                    if (x == 0) {
                        mPath.moveTo(x, (float) y);
                    } else {
                        mPath.lineTo(x, (float) y);
                    }
                }
                Paint paint = mPaintsArray.get(i);
                canvas.drawPath(mPath, paint);
            }
            mDrawLock = false;
        }
    }

    public synchronized void updateAudioData(int maxAmplitude) {
        // Each update shifts the phase by -0.15 rad, so the waves move one step per audio sample
        // rather than per frame.
        mPhase += mPhaseShift;

        // A raw value of 3096 gives 3096 / 6192 = 0.5, a half-height wave.
        mAmplitude = Math.min(maxAmplitude / MAX_AMPLITUDE_TO_DRAW, 1f);

        invalidate();
    }

    public synchronized void updateAudioData(float percent) {
        mPhase += mPhaseShift;
        // No range check here; RecordingView only passes values in 0..1.
        mAmplitude = percent;
        invalidate();
    }

}
