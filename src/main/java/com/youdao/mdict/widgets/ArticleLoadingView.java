/*
 * Inflates a loading layout into this LinearLayout and toggles it between visible and gone,
 * animating the left compound drawable of its progress text while visible. The show and dismiss
 * methods are guarded by one flag, so repeated calls in the same state do nothing; show sets the
 * text, starts the animation and then makes the view visible, while dismiss hides it and stops the
 * animation.
 */
package com.youdao.mdict.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;

public class ArticleLoadingView extends LinearLayout {
    private static final String DEFAULT_TEXT = "正在加载...";
    private TextView mShownText = null;
    /**
     * Guards show and dismiss, so a second show with new text while already shown leaves the old
     * text in place.
     */
    private boolean mIsShown = false;
    /**
     * Index 0 of getCompoundDrawables is the left drawable; when it is null or not an
     * AnimationDrawable, only the text and visibility change.
     */
    private Drawable mCloud = null;

    public ArticleLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        loadView(context);
    }

    public ArticleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleLoadingView(Context context) {
        this(context, null);
    }

    private void loadView(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets findViewById below find the inflated children.
        factory.inflate(R.layout.loading_item, this, true);
        mShownText = (TextView)findViewById(R.id.progress);
        if(mShownText != null) {
            mCloud = mShownText.getCompoundDrawables()[0];
        }
    }

    public void show() {
        show(DEFAULT_TEXT);
    }

    public void show(String text) {
        if(!mIsShown) {
            mIsShown = true;
            if(mShownText != null) {
                mShownText.setText(text);
            }
            if (mCloud instanceof AnimationDrawable) {
                ((AnimationDrawable) mCloud).start();
            }
            this.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        if(mIsShown) {
            mIsShown = false;
            this.setVisibility(View.GONE);
            if (mCloud instanceof AnimationDrawable) {
                ((AnimationDrawable) mCloud).stop();
            }
        }
    }
}
