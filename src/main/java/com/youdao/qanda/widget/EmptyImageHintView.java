/*
 * Shows an empty-state image and caption whose layout is inflated only on the first show. setText
 * and setImage store resource ids and apply them at once only when the layout exists and the view
 * is visible; otherwise they clear mHasSetupData so show applies them later. show must run before
 * either id is displayed, and hide only changes visibility.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.qanda.R;

public class EmptyImageHintView extends RelativeLayout {

    protected int mImageId;
    protected int mTextId;
    protected TextView mTextView;
    protected ImageView mImageView;
    /**
     * False while stored ids have not yet been pushed into the child views; show checks it to
     * reapply them.
     */
    protected boolean mHasSetupData = false;
    protected boolean hasInflate = false;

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
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmptyImageHintView);
            // A missing attribute yields id 0; both setters run before inflation here, so they
            // only store the ids.
            int id = ta.getResourceId(R.styleable.EmptyImageHintView_empty_hint_image, 0);
            setImage(id);
            id = ta.getResourceId(R.styleable.EmptyImageHintView_empty_hint_text, 0);
            setText(id);
            ta.recycle();
        }
    }

    public void setText(@StringRes int resid) {
        mTextId = resid;
        if (hasInflate && getVisibility() == View.VISIBLE) {
            setText();
        } else {
            mHasSetupData = false;
            // A call that cannot apply the text at once hides the view, including the one made
            // from init, so show must be called to display it.
            setVisibility(View.GONE);
        }
    }

    private void setText() {
        // An id of 0 clears the caption instead of looking up a resource.
        getTextView().setText(mTextId != 0 ? getContext().getText(mTextId) : null);
    }

    public void setImage(@DrawableRes int resid) {
        mImageId = resid;
        if (hasInflate && getVisibility() == View.VISIBLE) {
            setImage();
        } else {
            mHasSetupData = false;
        }
    }

    private void setImage() {
        getImageView().setImageResource(mImageId);
    }

    /**
     * Looked up once and cached; before show has inflated the layout, findViewById finds nothing,
     * so this returns null and retries on the next call.
     */
    protected ImageView getImageView() {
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
            // Inflation happens only once; later calls reuse the children, and stored ids are
            // reapplied only when a setter marked them pending.
            LayoutInflater.from(getContext()).inflate(R.layout.qana_empty_image_hint, this, true);
            hasInflate = true;
        }
        if (!mHasSetupData) {
            setText();
            setImage();
            mHasSetupData = true;
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
