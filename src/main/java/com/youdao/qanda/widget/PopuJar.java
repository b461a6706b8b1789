package com.youdao.qanda.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small tip that pops up above a view with a title, e.g. what a badge means; a touch outside
 * closes it.
 */
public class PopuJar {
    private final PopupWindow mPopupWindow;
    private final TextView mTitleView;

    public PopuJar(Context context) {
        mTitleView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        mTitleView.setPadding(padding, padding / 2, padding, padding / 2);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setGravity(Gravity.CENTER);
        mPopupWindow = new PopupWindow(mTitleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * Shows the tip centred above the anchor.
     */
    public void show(View anchor) {
        mTitleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = (anchor.getWidth() - mTitleView.getMeasuredWidth()) / 2;
        int yOff = -anchor.getHeight() - mTitleView.getMeasuredHeight();
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
