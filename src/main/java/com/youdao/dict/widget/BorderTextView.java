/*
 * Shows a short tag as text inside a thin rounded outline, with text and outline in one color. A
 * tag string of the form text_color is split on the underscore, and the color part, when it
 * parses, colors both text and border; otherwise the default resource colors are used. Each
 * setData call builds a new border background. Every color passed through setTextColor is drawn at
 * 80% opacity, while the stroke uses 40%.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;

/**
 * 有边框的Text
 */
public class BorderTextView extends AppCompatTextView {
    private static final int DEFAULT_BORDER_COLOR = R.color.infoline_tag_defaut_stroke;
    private static final int DEFAULT_TEXT_COLOR = R.color.infoline_tag_defaut_text;

    public BorderTextView(Context context) {
        super(context);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setBorder(int color){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0);
        // The stroke is 0.4dp wide with alpha 102 of 255, about 40% opacity. The fill color 0 is
        // fully transparent, so only the outline shows.
        gd.setStroke(Util.dip2px(getContext(), 0.4f), ColorUtils.setAlphaComponent(color, 102));
        gd.setCornerRadius(Util.dip2px(getContext(), 2f));
        setBackgroundDrawable(gd);
    }

    /**
     * 数据解析主要是区分文字和自定义颜色，合法的数据格式为:文字_颜色,否则设置为默认颜色
     */
    public void setData(String tagText){
        if (TextUtils.isEmpty(tagText)) {
            setVisibility(GONE);
        } else {
            String[] array = tagText.split("_");
            if (array == null || array.length <= 0) {
                setVisibility(GONE);
            } else {
                // Defaults are read first so that a missing or unparsable color part leaves them
                // in place; tColor is only changed after parseColor succeeds.
                int tColor = getResources().getColor(DEFAULT_TEXT_COLOR);
                int bColor = getResources().getColor(DEFAULT_BORDER_COLOR);
                try {
                    // Example: "New_#3385FF" gives text "New" with text and border #3385FF; "New"
                    // alone keeps the defaults; "New_blue?" makes parseColor throw and the
                    // defaults stay.
                    if (array.length > 1) {
                        bColor = Color.parseColor(array[1]);
                        tColor = bColor;
                    }
                } catch (IllegalArgumentException e) {//防止编码异常
                    e.printStackTrace();
                }
                setTextColor(tColor);
                setText(array[0]);
                setBorder(bColor);
                setVisibility(VISIBLE);
            }
        }
    }

    public void setData(String label, int resId){
        // A resId of -1 marks no color and hides the view, just like an empty label.
        if (TextUtils.isEmpty(label) || resId == -1) {
            setVisibility(GONE);
        } else {
            int color = getContext().getResources().getColor(resId);
            setTextColor(color);
            setText(label);
            setBorder(color);
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void setTextColor(int color) {
        // Alpha 204 of 255 is 80% opacity. It replaces any alpha in the given color, so it also
        // applies to the colors set by both setData methods.
        super.setTextColor(ColorUtils.setAlphaComponent(color, 204));
    }
}
