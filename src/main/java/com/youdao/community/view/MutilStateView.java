/*
 * FrameLayout that inflates a progress bar, a failure image and a main image; each show method
 * makes one of the three visible and hides the other two.
 */
package com.youdao.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.youdao.community.R;

/**
 * 多种状态图片
 */


public class MutilStateView extends FrameLayout {

    private ImageView mFailImageView;
    private ImageView mSuccessImageView;
    private ProgressBar mProgressBar;

    public MutilStateView(Context context) {
        super(context);
        init();
    }

    public MutilStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Attaches the inflated layout to this view; both constructors call it, so the three child
     * fields are set before any show method runs.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mutil_state_layout, this, true);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mFailImageView = (ImageView) findViewById(R.id.fail_img);
        mSuccessImageView = (ImageView) findViewById(R.id.img);
    }

    public void showFailView() {
        mProgressBar.setVisibility(GONE);
        mFailImageView.setVisibility(VISIBLE);
        mSuccessImageView.setVisibility(GONE);
    }

    public void showSuccessView() {
        mProgressBar.setVisibility(GONE);
        mFailImageView.setVisibility(GONE);
        mSuccessImageView.setVisibility(VISIBLE);
    }

    public void showLoadingView(){
        mProgressBar.setVisibility(VISIBLE);
        mFailImageView.setVisibility(GONE);
        mSuccessImageView.setVisibility(GONE);
    }

    /**
     * Exposes the success image so callers can load a picture into it before or after calling
     * showSuccessView.
     */
    public ImageView getImageView() {
        return mSuccessImageView;
    }
}
