/*
 * Stacks two zoomable image views, an original photo and a translated result image, and makes them
 * behave as one. The view takes every touch away from its children. A confirmed single tap swaps
 * which image is visible, while other events go to both images so they pan and zoom together. The
 * image views are looked up in onFinishInflate, so the setters and the touch handling depend on
 * that having run.
 */
package com.youdao.dict.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;

public class OCRTranslationView extends FrameLayout {

    private static final String TAG = "OCRTranslationView";

    private GestureImageView bgPhotoView;
    private GestureImageView resultPhotoView;

    private GestureDetector gestureDetector = null;
    private Activity mActivity;

    public OCRTranslationView(Context context) {
        this(context, null);
    }

    public OCRTranslationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OCRTranslationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ocr_trans_view, this, true);
        // a single tap toggles between the translated result and the original photo
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (resultPhotoView.getVisibility() == VISIBLE) {
                    resultPhotoView.setVisibility(INVISIBLE);
                    bgPhotoView.setVisibility(VISIBLE);
                } else {
                    resultPhotoView.setVisibility(VISIBLE);
                    bgPhotoView.setVisibility(INVISIBLE);
                }
                return true;
            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups happen only when this view itself is inflated from XML; every other method
        // uses these two fields.
        bgPhotoView = (GestureImageView) findViewById(R.id.photo_background);
        resultPhotoView = (GestureImageView) findViewById(R.id.photo_orc_result);

        Settings settings = bgPhotoView.getController().getSettings();

        // Both images get the same fit method so that, fed the same events, they keep the same
        // scale and position.
        settings.setFitMethod(Settings.Fit.OUTSIDE);
        resultPhotoView.getController().getSettings().setFitMethod(Settings.Fit.OUTSIDE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = bgPhotoView.getWidth();
        int height = bgPhotoView.getHeight();
        int width1 = resultPhotoView.getWidth();
        int height1 = resultPhotoView.getHeight();
        int w = getWidth();
        int h = getHeight();
        YLog.d(TAG, "w = " + w + ",h = " + h + ", width = " + width + ",height = " + height + ",width1 = " + width1
                + ",height = " + height1);

    }

    public void setBgPicture(Bitmap bgPicture) {
        bgPhotoView.setImageBitmap(bgPicture);

    }

    public void setOcrResultPicture(Bitmap ocrResultPicture) {
        resultPhotoView.setImageBitmap(ocrResultPicture);
        // A new result is always made visible, even if a tap had switched the view to the original
        // photo.
        if (resultPhotoView.getVisibility() != VISIBLE) {
            resultPhotoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Same effect as setBgPicture.
     */
    public void setPicture(Bitmap bitmap) {
        bgPhotoView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector reports as handled, such as the confirmed tap, are not passed on.
        // The rest reach both images, which keeps their zoom and pan in step.
        if (!gestureDetector.onTouchEvent(event)) {
            bgPhotoView.onTouchEvent(event);
            resultPhotoView.onTouchEvent(event);
        }
        return true;
    }


}
