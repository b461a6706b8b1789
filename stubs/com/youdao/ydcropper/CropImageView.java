// Stand-in for the maker's image cropper (com.youdao.ydcropper), which no registry serves.
// Replaces com.youdao.ydcropper.CropImageView: shows a bitmap with a crop rectangle (of a fixed aspect ratio
// when one is set) that the user drags; getCroppedBitmap() cuts that rectangle out of the bitmap.
package com.youdao.ydcropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines {
        ON_TOUCH, ON
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCrop = new RectF();
    private Bitmap mBitmap;
    private Guidelines mGuidelines = Guidelines.ON_TOUCH;
    private int mAspectX;
    private int mAspectY;
    private boolean mTouching;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3);
    }

    public void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    /** Keeps the crop rectangle at aspectX:aspectY; 0 lets it take the image's shape. */
    public void setAspectRatio(int aspectX, int aspectY) {
        mAspectX = aspectX;
        mAspectY = aspectY;
        resetCrop();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        resetCrop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCrop();
    }

    /** The image's displayed bounds in view coordinates. */
    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    private void resetCrop() {
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        RectF bounds = imageBounds();
        float w = bounds.width() * 0.8f;
        float h = bounds.height() * 0.8f;
        if (mAspectX > 0 && mAspectY > 0) {
            if (w * mAspectY > h * mAspectX) {
                w = h * mAspectX / mAspectY;
            } else {
                h = w * mAspectY / mAspectX;
            }
        }
        mCrop.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                RectF bounds = imageBounds();
                float dx = Math.max(bounds.left - mCrop.left, Math.min(bounds.right - mCrop.right, event.getX() - mLastX));
                float dy = Math.max(bounds.top - mCrop.top, Math.min(bounds.bottom - mCrop.bottom, event.getY() - mLastY));
                mCrop.offset(dx, dy);
                break;
            default:
                mTouching = false;
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawRect(mCrop, mPaint);
        if (mGuidelines == Guidelines.ON || (mGuidelines == Guidelines.ON_TOUCH && mTouching)) {
            for (int i = 1; i < 3; i++) {
                float x = mCrop.left + mCrop.width() * i / 3;
                float y = mCrop.top + mCrop.height() * i / 3;
                canvas.drawLine(x, mCrop.top, x, mCrop.bottom, mPaint);
                canvas.drawLine(mCrop.left, y, mCrop.right, y, mPaint);
            }
        }
    }

    /** The part of the bitmap under the crop rectangle. */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null) {
            return null;
        }
        RectF bounds = imageBounds();
        float scale = mBitmap.getWidth() / bounds.width();
        int left = Math.max(0, Math.round((mCrop.left - bounds.left) * scale));
        int top = Math.max(0, Math.round((mCrop.top - bounds.top) * scale));
        int width = Math.max(1, Math.min(mBitmap.getWidth() - left, Math.round(mCrop.width() * scale)));
        int height = Math.max(1, Math.min(mBitmap.getHeight() - top, Math.round(mCrop.height() * scale)));
        return Bitmap.createBitmap(mBitmap, left, top, width, height);
    }
}
