package com.youdao.ydpublish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IMarkerListener;

/**
 * The image part of a reply: buttons to take a photo or choose an image, and, once one is set, its
 * preview, which a tap removes. The marker shows while an image is set; "hide" folds the part away.
 */
public class PublishImageSelector extends LinearLayout {

    public interface OnHideListener {
        void onHide();
    }

    private final ImageView mPreview;
    private final LinearLayout mButtons;
    private IImageSelectorActionListener mActionListener;
    private IMarkerListener mMarkerListener;
    private OnHideListener mOnHideListener;

    public PublishImageSelector(Context context) {
        this(context, null);
    }

    public PublishImageSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mPreview = new ImageView(context);
        mPreview.setAdjustViewBounds(true);
        mPreview.setVisibility(GONE);
        mPreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(null);
                if (mActionListener != null) {
                    mActionListener.onImageCancel();
                }
            }
        });
        addView(mPreview, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mButtons = new LinearLayout(context);
        mButtons.addView(button(context, "Photo", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onPhotoTake();
                }
            }
        }));
        mButtons.addView(button(context, "Gallery", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onImageSelect();
                }
            }
        }));
        mButtons.addView(button(context, "Hide", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHideListener != null) {
                    mOnHideListener.onHide();
                }
            }
        }));
        addView(mButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static Button button(Context context, String text, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void setImageSelectorActionListener(IImageSelectorActionListener listener) {
        mActionListener = listener;
    }

    public void setImageMarkerListener(IMarkerListener listener) {
        mMarkerListener = listener;
    }

    public void setOnHideListener(OnHideListener listener) {
        mOnHideListener = listener;
    }

    /** Shows the chosen image, or the buttons again when image is null. */
    public void setResult(Bitmap image) {
        mPreview.setImageBitmap(image);
        mPreview.setVisibility(image == null ? GONE : VISIBLE);
        mButtons.setVisibility(image == null ? VISIBLE : GONE);
        if (mMarkerListener != null) {
            if (image == null) {
                mMarkerListener.dismiss();
            } else {
                mMarkerListener.show();
            }
        }
    }

    public void clean() {
        setResult(null);
    }
}
