package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that the user can zoom with two fingers (between min and max zoom) and move with one.
 * Zoom 1 is the picture at its base size: fitted into the view, or at its own size for
 * ScaleType.CENTER as set by setZoom. A zoomed picture is kept against the view's edges.
 */
public class TouchImageView extends ImageView {
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;
    private float mZoom = 1f;
    private float mFocusX = 0.5f;
    private float mFocusY = 0.5f;
    private ScaleType mBaseType = ScaleType.FIT_CENTER;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
                applyMatrix();
                return true;
            }
        });
    }

    public float getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setMinZoom(float minZoom) {
        mMinZoom = minZoom;
    }

    /**
     * @param focusX the point of the picture put in the middle of the view, 0..1 of its width
     * @param focusY the same, 0..1 of its height
     */
    public void setZoom(float scale, float focusX, float focusY, ScaleType scaleType) {
        mBaseType = scaleType;
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, scale));
        mFocusX = focusX;
        mFocusY = focusY;
        applyMatrix();
    }

    private float baseScale(Drawable d) {
        if (mBaseType == ScaleType.CENTER || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        // ImageView's constructor may set the picture before this view's fields exist
        if (mMatrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = baseScale(d) * mZoom;
        float imageWidth = d.getIntrinsicWidth() * scale;
        float imageHeight = d.getIntrinsicHeight() * scale;
        float dx = clamp(getWidth() / 2f - mFocusX * imageWidth, getWidth(), imageWidth);
        float dy = clamp(getHeight() / 2f - mFocusY * imageHeight, getHeight(), imageHeight);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /** A picture smaller than the view is centred; a larger one does not leave a gap at an edge. */
    private static float clamp(float offset, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f;
        }
        return Math.max(viewSize - imageSize, Math.min(0, offset));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        Drawable d = getDrawable();
        if (d == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(mZoom > mMinZoom);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float scale = baseScale(d) * mZoom;
                    mFocusX -= (event.getX() - mLastX) / (d.getIntrinsicWidth() * scale);
                    mFocusY -= (event.getY() - mLastY) / (d.getIntrinsicHeight() * scale);
                    float halfX = Math.min(0.5f, getWidth() / 2f / (d.getIntrinsicWidth() * scale));
                    float halfY = Math.min(0.5f, getHeight() / 2f / (d.getIntrinsicHeight() * scale));
                    mFocusX = Math.max(halfX, Math.min(1f - halfX, mFocusX));
                    mFocusY = Math.max(halfY, Math.min(1f - halfY, mFocusY));
                    applyMatrix();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        return true;
    }
}
