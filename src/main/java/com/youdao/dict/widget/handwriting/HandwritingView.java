package com.youdao.dict.widget.handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pad that the user writes on with a finger. It draws the strokes, and when the finger has been
 * off the pad for a moment after a stroke it hands all strokes written so far (each a list of
 * points in view coordinates) to the listener. clear empties the pad.
 */
public class HandwritingView extends View {
    private static final long FINISH_DELAY_MS = 500;

    public interface OnHandwritingListener {
        void onWritingFinished(List<List<PointF>> data);
    }

    private final List<List<PointF>> mStrokes = new ArrayList<List<PointF>>();
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnHandwritingListener mListener;

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                List<List<PointF>> data = new ArrayList<List<PointF>>();
                for (List<PointF> stroke : mStrokes) {
                    data.add(new ArrayList<PointF>(stroke));
                }
                mListener.onWritingFinished(data);
            }
        }
    };

    public HandwritingView(Context context) {
        this(context, null);
    }

    public HandwritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
    }

    public void setOnHandwritingListener(OnHandwritingListener listener) {
        mListener = listener;
    }

    public void clear() {
        removeCallbacks(mFinish);
        mStrokes.clear();
        mPath.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                removeCallbacks(mFinish);
                List<PointF> stroke = new ArrayList<PointF>();
                stroke.add(new PointF(x, y));
                mStrokes.add(stroke);
                mPath.moveTo(x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (!mStrokes.isEmpty()) {
                    mStrokes.get(mStrokes.size() - 1).add(new PointF(x, y));
                    mPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                postDelayed(mFinish, FINISH_DELAY_MS);
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }
}
