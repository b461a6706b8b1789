/*
 * Draws five overlaid sine waves across the view and animates them from audio levels. Each wave is
 * tapered to zero at both edges by a parabola and scaled by its own factor. updateAudioData shifts
 * the phase, sets the overall amplitude from the level and requests a redraw. onSizeChanged
 * supplies the size and vertical room that onDraw uses. Wave 0 is opaque and uses the wider
 * stroke, while the others use the thinner stroke and fade with their index.
 */
package com.youdao.wordbook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;

import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class WaveformView extends View {

	/**
	 * Levels at or above this value draw full amplitude, while 3096 draws half.
	 */
	private final static float MAX_AMPLITUDE_TO_DRAW = 6192.0f;
	private float mFrequency = 1.5f;
	private float mAmplitude = 1.0f;
	private int mNumberOfWaves = 5;
	private float mPhaseShift = -0.15f;
	private float mDensity = 5.0f;
	private float mPhase = 0.0f;
	private float mMaxAmplitude = 0.0f;
	private Path mPath = null;
	private boolean mDrawLock = false;
	private ArrayList<Paint> mPaintsArray = new ArrayList<Paint>();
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
		Resources res  = getResources();
		for (int i = 0; i < mNumberOfWaves; i++) {
			// For i = 0 to 4, progress is 1.0, 0.8, 0.6, 0.4 and 0.2, and multiplier is 1.0,
			// 0.867, 0.733, 0.6 and 0.467.
			final float progress = 1.0f - (float) i / (float) mNumberOfWaves;
			final float multiplier = Math.min(1.0f, (progress / 3.0f * 2.0f) + (1.0f / 3.0f));
			if(i == 0) {
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setColor(Color.WHITE);
				p.setStrokeWidth(res.getDimension(R.dimen.pronounce_waver_width));
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeCap(Paint.Cap.ROUND);
				mPaintsArray.add(p);
			} else {
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setColor(Color.WHITE);
				// Alpha is multiplier times 102, so 88 for i = 1 and 47 for i = 4.
				p.setAlpha((int) (multiplier * 1.0 * 0.4 * 255));
				p.setStrokeWidth(res.getDimension(R.dimen.pronounce_waver_width_min));
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeCap(Paint.Cap.ROUND);
				mPaintsArray.add(p);
			}
		}
		mPath = new Path();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
		// Four pixels are held back so a full-amplitude peak stays inside the view.
		mMaxAmplitude = mViewHeight / 2.0f - 4.0f;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawLock) {
			return;
		}
		mDrawLock = true;
		float centerY = mViewHeight / 2.0f;
		float w2 = mViewWidth / 2.0f;
		for (int i = 0; i < mNumberOfWaves; i++) {
			final float progress = 1.0f - (float) i / (float) mNumberOfWaves;
			// normedAmplitude is 1.0, 0.7, 0.4, 0.1 and -0.2 across the waves, so the last wave is
			// drawn inverted.
			final float normedAmplitude = (1.5f * progress - 0.5f)
					* mAmplitude;
			mPath.reset();
			// The loop steps by mDensity and runs one step past the width so the path reaches the
			// right edge. For example, width 12 gives x values of 0, 5, 10 and 15.
			for (float x = 0; x < mViewWidth + mDensity; x += mDensity) {
				// scaling equals 1 - ((x - w2) / w2)^2, which is 1 at the centre and 0 at both
				// edges. With width 100 and x = 25, it is 0.75.
				float scaling = (float) (-Math.pow(1 / w2 * (x - w2), 2) + 1);
				double y = scaling
						* mMaxAmplitude
						* normedAmplitude
						* Math.sin(2 * Math.PI * (x / mViewWidth)
								* mFrequency + mPhase)
						+ centerY;
				if (x == 0.0f) {
					mPath.moveTo(x, (float) y);
				} else {
					mPath.lineTo(x, (float) y);
				}
			}
			Paint p = mPaintsArray.get(i);
			canvas.drawPath(mPath, p);
		}
		mDrawLock = false;
	}
	
	/**
	 * Each call shifts the phase by -0.15 rad, which scrolls the waves. invalidate must be called
	 * from the UI thread.
	 */
	public synchronized void updateAudioData(int audiodata) {
		mPhase += mPhaseShift;
		// The ratio is capped at 1 only, so a negative level gives a negative amplitude.
		mAmplitude = Math.min(audiodata / MAX_AMPLITUDE_TO_DRAW, 1.0f);
		invalidate();
	}
}
