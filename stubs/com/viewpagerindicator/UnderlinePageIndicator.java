// Small replacement for ViewPagerIndicator's UnderlinePageIndicator (the apklib is served as sources only and not
// used): a bar one page wide that follows the scroll; with fades on, it fades out when the pager rests.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class UnderlinePageIndicator extends PageIndicatorView {
    private static final int FADE_DELAY = 300;
    private static final int FADE_STEP = 30;
    private static final int FADE_FRAME = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fades = true;

    private final Runnable fader = new Runnable() {
        @Override
        public void run() {
            if (!fades) {
                return;
            }
            int alpha = Math.max(paint.getAlpha() - FADE_STEP, 0);
            paint.setAlpha(alpha);
            invalidate();
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME);
            }
        }
    };

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        removeCallbacks(fader);
        paint.setAlpha(255);
        if (fades) {
            postDelayed(fader, FADE_DELAY);
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (fades) {
            removeCallbacks(fader);
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                postDelayed(fader, FADE_DELAY);
            } else {
                paint.setAlpha(255);
                invalidate();
            }
        }
        super.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (currentPage + pageOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }
}
