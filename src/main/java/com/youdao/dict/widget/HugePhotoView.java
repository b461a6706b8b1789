/*
 * Shows a network photo with large placeholder drawables and, while a load is pending, draws an
 * animated blue arc centred in the view. Each onDraw in that state posts a delayed message. The
 * handler advances animProgress and calls setProgress, which invalidates and leads to the next
 * onDraw. This loop runs while imageRetrieve is set and not true.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;

public class HugePhotoView extends NetworkPhotoView {

	private Paint mPaint = new Paint();

	private int progress = 0;
	private int max = 100;

	int animProgress = 0;

	Handler mainHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Steps by 2 per message and wraps once past 100, so with max 100 getProgress maps it
			// to 0..360 degrees.
			animProgress += 2;
			if (animProgress > 100) {
				animProgress -= 100;
			}

			setProgress(animProgress);
		}
	};

	public HugePhotoView(Context context, AttributeSet attr, int defaultStyle) {
		super(context, attr, defaultStyle);

		placeholderError = R.drawable.huge_fail;
		placeholderLoading = R.drawable.huge_loading;
		placeholderEmpty = R.drawable.huge_fail;

		mPaint.setStrokeWidth(Util.dip2px(getContext(), 4));
		mPaint.setColor(Color.parseColor("#279aec"));
		mPaint.setAntiAlias(true);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setShadowLayer(1, 0, 1, 0x0fffff);

		setMax(100);

	}

	public HugePhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public HugePhotoView(Context context) {
		this(context, null);
	}

	@Override
	public void setImage(String url, ImageLoadListener listener,
			boolean appendWidthLimit) {
		// An empty URL is treated as null so both count as "no image" in the comparison below.
		if (url != null && url.length() == 0) {
			url = null;
		}

		// The same URL, or still no URL, returns early and leaves the current load untouched.
		if (url == null && this.url == null || url != null
				&& url.equals(this.url)) {
			return;
		}

		discard();
		// Resets the load state that onDraw checks before drawing the arc.
		imageRetrieve = null;

		this.url = url;
		this.loadListener = listener;
		this.appendWidthLimit = appendWidthLimit;

		require();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (imageRetrieve != null && imageRetrieve != true) {
			canvas.drawColor(Color.TRANSPARENT);

			int w = getMeasuredWidth();
			int h = getMeasuredHeight();

			int size = Math.min(w, h);
			int s = Util.dip2px(getContext(), 94);
			RectF rectf = new RectF((w - s) / 2, (h - s) / 2, (w - s) / 2 + s,
					(h - s) / 2 + s);

			// For example, progress 25 gives 90, so the arc starts at 270 and sweeps 180. Progress
			// 60 gives 216, so it starts at 216 and sweeps -72, shrinking back.
			if (getProgress() <= 180) {
				mPaint.setColor(Color.parseColor("#279aec"));
				canvas.drawArc(rectf, 360 - getProgress(), getProgress() * 2,
						false, mPaint);
			} else if (getProgress() <= 360) {
				mPaint.setColor(Color.parseColor("#279aec"));
				canvas.drawArc(rectf, getProgress(), 360 - getProgress() * 2,
						false, mPaint);
			} else {
				mPaint.setColor(Color.TRANSPARENT);
				canvas.drawArc(rectf, 180, 360, true, mPaint);
			}

			// The handler's setProgress invalidates, so the arc keeps redrawing about every 20 ms.
			mainHander.sendEmptyMessageDelayed(1, 20);
		}
	}

	private int getProgress() {
		// Multiplies before dividing to keep integer precision; max must be nonzero.
		return progress * 360 / max;
	}

	public void setMax(int number) {
		max = number;
	}

	public void setProgress(int progress) {
		this.progress = progress;

		invalidate();
	}
}
