/*
 * Empty-state hint made of an image and a text line; its child layout is inflated lazily on the
 * first call to show. Resource ids given before inflation, or while the view is hidden, are only
 * stored, and mHasSetupData is cleared so that show applies them. Once the view is inflated and
 * visible, the setters apply ids at once.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * 空提示view，带图片
 */
public class EmptyImageHintView extends RelativeLayout {

    protected int mTextId;
    protected int mImageId;
    protected boolean mHasSetupData = false;
    protected boolean hasInflate = false;
    protected TextView mTextView;
    protected ImageView mImageView;

    public EmptyImageHintView(Context context) {
        super(context);
        init(context, null);
    }

    public EmptyImageHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmptyImageHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyImageHintView);
            // Styleable index 1 holds the image and index 0 the text. A value of 0 means unset,
            // and the private setText skips a zero id.
            int imageId = a.getResourceId(1, 0);
            setImage(imageId);
            int textId = a.getResourceId(0, 0);
            setText(textId);
            a.recycle();
        }
    }

    public void setText(@StringRes int resid) {
        this.mTextId = resid;
        // Before inflation the child views don't exist, so the id is just stored for show to apply
        // later.
        if (hasInflate && getVisibility() == VISIBLE) {
            setText();
        } else {
            mHasSetupData = false;
        }
    }

    private void setText() {
        if (mTextId != 0) {
            getTextView().setText(mTextId);
        }
    }

    public void setImage(@DrawableRes int resid) {
        this.mImageId = resid;
        if (hasInflate && getVisibility() == VISIBLE) {
            setImage();
        } else {
            mHasSetupData = false;
        }
    }

    private void setImage() {
        // Unlike the text, a zero image id is not skipped here.
        getImageView().setImageResource(mImageId);
    }

    protected ImageView getImageView() {
        // Looked up once and cached. findViewById returns null if this runs before show has
        // inflated the layout.
        if (mImageView == null) {
            mImageView = (ImageView) findViewById(R.id.image);
        }
        return mImageView;
    }

    protected TextView getTextView() {
        if (mTextView == null) {
            mTextView = (TextView) findViewById(R.id.text);
        }
        return mTextView;
    }

    public void show() {
        if (!hasInflate) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_empty_image_hint, this, true);
            hasInflate = true;
        }
        // Data is reapplied only if a setter stored an id it couldn't apply; repeated shows skip
        // this step.
        if (!mHasSetupData) {
            setText();
            setImage();
            mHasSetupData = true;
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

}
