/*
 * Draws a ring progress indicator in a fixed 180-unit space scaled to the view's measured height.
 * It shows a percentage label, a thin inner ring, a wide grey band, an outer ring and, for
 * progress of 0 or more, an arc that sweeps clockwise from the top. setProgress stores the value
 * and requests a redraw. A value of -1 shows "0%" in black with a grey inner ring and no arc.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youdao.dict.R;

public class RemProgressView extends ImageView{

    private Paint paint;

    private RectF oval;
    
    private int progress;

    public RemProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RemProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public RemProgressView(Context context){
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        // The arc bounds are a radius of 72 around the centre (90, 90), so an 18-wide arc lies
        // over the grey band drawn at radius 73.5.
        oval = new RectF(18f, 18f, 162f, 162f);
    }
    
    public void setProgress(int i) {
    	progress = i;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getMeasuredHeight();
        // Only the height is used to scale: a view 360 px tall gets a scale of 2, which puts the
        // centre at (180, 180) px whatever the width.
        float scale = h / 180f;
        canvas.scale(scale, scale);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(46f);
        if (progress == -1) {
            paint.setColor(getResources().getColor(R.color.text_black));
            canvas.drawText("0%", 90f, 108f, paint);
        } else {
            paint.setColor(getResources().getColor(R.color.dark_red));
            canvas.drawText(progress + "%", 90f, 108f, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.5f);
        if (progress == -1) {
            paint.setColor(getResources().getColor(R.color.progress_gray));
        } else {
            paint.setColor(getResources().getColor(R.color.progress_in_gray));
        }
        canvas.drawCircle(90f, 90f, 64.5f, paint);

        paint.setStrokeWidth(18f);
        paint.setColor(0xffe9e6e2);
        canvas.drawCircle(90f, 90f, 73.5f, paint);
        paint.setStrokeWidth(2f);
        paint.setColor(0xfffaf9f8);
        canvas.drawCircle(90f, 90f, 89f, paint);

        if (progress >= 0) {
            paint.setStrokeWidth(18f);
            paint.setColor(getResources().getColor(R.color.progress_dark_gray));
            // The sweep uses integer maths and starts at -90 degrees, which is 12 o'clock.
            // Example: 33 gives 33 * 360 / 100 = 118 degrees.
            canvas.drawArc(oval, -90f, progress * 360 / 100, false, paint);
        }
        // Resets the paint so the next draw starts in fill style, since stroke style would
        // otherwise carry over to the percentage text.
        paint.reset();
    }
}
