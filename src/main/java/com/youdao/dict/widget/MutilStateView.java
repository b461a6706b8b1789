/*
 * Switches one frame between loading, failure and loaded-image states. init inflates the layout
 * and keeps its progress bar, failure image and touchable image. Each show method makes one of the
 * three visible and hides the other two.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.youdao.dict.R;

public class MutilStateView extends FrameLayout {

    private ProgressBar mProgressBar;
    private ImageView mFailImageView;
    private TouchImageView mSuccessImageView;
    public MutilStateView(Context context) {
        super(context);
        init();
    }

    public MutilStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mutil_state_layout, this, true);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mFailImageView = (ImageView) findViewById(R.id.fail_img);
        // No state is chosen here, so visibility is whatever the layout sets until a show method
        // is called.
        mSuccessImageView = (TouchImageView) findViewById(R.id.img);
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

    public void showLoadingView() {
        mProgressBar.setVisibility(VISIBLE);
        mFailImageView.setVisibility(GONE);
        mSuccessImageView.setVisibility(GONE);
    }

    /**
     * Callers fill these views themselves; the show methods only change visibility.
     */
    public TouchImageView getImageView() {
        return mSuccessImageView;
    }

    public ImageView getFailImageView() {
        return mFailImageView;
    }
}
