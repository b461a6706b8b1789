/*
 * Shows a short text message on this TextView with one of two preloaded backgrounds, a warning one
 * or a normal one, and then fades it out. Each public method sets the background first and then
 * goes through showToast, which sets the text, starts a fade animation and hides the view. The
 * string-resource overloads only resolve the text before doing the same.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.youdao.dict.R;

public class OCRToastView extends TextView {

    private Drawable mWarningBackground;
    private Drawable mNormalBackground;

    public OCRToastView(Context context) {
        super(context);
        init(context);
    }

    public OCRToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void showWarningToast(int strRes) {
        showWarningToast(getContext().getString(strRes));
    }

    public void showWarningToast(String str) {
        setBackgroundCompt(mWarningBackground);
        showToast(str);
    }

    public void showNormalToast(int strRes) {
        showNormalToast(getContext().getString(strRes));
    }

    public void showNormalToast(String str) {
        setBackgroundCompt(mNormalBackground);
        showToast(str);
    }

    /**
     * setBackground exists only from API 16, so older devices use setBackgroundDrawable.
     */
    private void setBackgroundCompt(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * The view is set INVISIBLE right after the animation starts, but its parent keeps drawing it
     * while the animation runs. The text therefore stays fully shown for the 2000 ms offset, fades
     * over 500 ms, and then stays hidden; a new call restarts this cycle.
     */
    private void showToast(String msg) {
        setText(msg);
        setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setStartOffset(2000);
        startAnimation(alphaAnimation);
        setVisibility(View.INVISIBLE);
    }

    private void init(Context context) {
        Resources res = getResources();
        mWarningBackground = res.getDrawable(R.drawable.ocr_toast_warning);
        mNormalBackground = res.getDrawable(R.drawable.ocr_toast_normal);
    }
}
