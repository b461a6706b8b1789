/*
 * Layout holding the previous and next QuickNavigationButton, inflated from a layout resource,
 * that fades in and out as a whole and lets touches fall through to the views below. The
 * controller drives it: setNavigationState enables and shows each button per direction, needShow
 * tells whether either is enabled, and show/hide run the fade.
 */
package com.youdao.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.youdao.dict.R;

public class QuickNavigationControls extends RelativeLayout
{
    private QuickNavigationButton mPrevButton;
    private QuickNavigationButton mNextButton;
    
    public QuickNavigationControls(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public QuickNavigationControls(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only this constructor inflates the layout and looks up the buttons. The getters,
        // setNavigationState, needShow and hasFocus all depend on them.
        setFocusable(false);
        LayoutInflater service =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the buttons its children, so the findViewById calls below
        // find them.
        service.inflate(R.layout.navigation_controls, this, true);
        mPrevButton = (QuickNavigationButton) findViewById(R.id.prev_item_button);
        mNextButton = (QuickNavigationButton) findViewById(R.id.next_item_button);
    }

    public QuickNavigationControls(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // let touches pass through
        return false;
    }
    
    public QuickNavigationButton getPrevButton()
    {
        return mPrevButton;
    }
    
    public QuickNavigationButton getNextButton()
    {
        return mNextButton;
    }
    
    public void setNavigationState(boolean enableMovePrev, boolean enableMoveNext)
    {
        mPrevButton.setEnabled(enableMovePrev);
        mNextButton.setEnabled(enableMoveNext);
        mPrevButton.setVisibility(enableMovePrev ? VISIBLE : GONE);
        mNextButton.setVisibility(enableMoveNext ? VISIBLE : GONE);
    }
    
    public boolean needShow()
    {
        return mPrevButton.isEnabled() || mNextButton.isEnabled();
    }
    
    public void show()
    {
        fade(View.VISIBLE, 0.0f, 1.0f);
    }

    public void hide()
    {
        fade(View.GONE, 1.0f, 0.0f);
    }

    private void fade(int visibility, float startAlpha, float endAlpha)
    {
        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(500);
        startAnimation(anim);
        // The visibility changes as soon as the 500 ms animation starts, not when it finishes.
        setVisibility(visibility);
    }
    
    @Override
    public boolean hasFocus()
    {
        // Focus is reported from the two buttons only.
        return mNextButton.hasFocus() || mPrevButton.hasFocus();
    }
}
