/*
 * A foreground color span whose color can change after creation: updateDrawState paints
 * mMutableColor instead of the superclass color, so setColor applies at the next redraw, while
 * getForegroundColor keeps returning the constructor's color.
 */
package com.youdao.dict.widget.richtext;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

@SuppressLint("ParcelCreator")
public class MutableForegroundColorSpan extends ForegroundColorSpan {
    private int mMutableColor;

    public MutableForegroundColorSpan(int color) {
        super(color);
        mMutableColor = color;
    }

    public MutableForegroundColorSpan(Parcel src) {
        super(src);
        mMutableColor = getForegroundColor();
    }

    public void setColor(int color) {
        mMutableColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mMutableColor);
    }
}
