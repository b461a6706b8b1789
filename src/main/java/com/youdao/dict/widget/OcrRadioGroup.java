/*
 * Lays out a RadioGroup's buttons across a fixed width: onMeasure widens the group to half the
 * screen width plus its widest child. onLayout then pins the first button to the left edge and the
 * third to the right edge, and places the second between them.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.youdao.common.log.YLog;
import com.youdao.dict.common.utils.Util;

public class OcrRadioGroup extends RadioGroup {

	public OcrRadioGroup(Context context) {
		this(context, null);
	}
	public OcrRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: on a 1080 px screen with a widest child of 200 px, the group becomes (1080 +
        // 200) / 2 = 640 px wide, whatever width the parent's spec allowed.
        int childSecondWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childSecond = getChildAt(i);
            int temp = childSecond.getMeasuredWidth();
            if(childSecondWidth < temp) {
                childSecondWidth = temp;
            }
        }
        int radioGroupWidthLogic = (int) ((Util.getScreenWidth(getContext()) + childSecondWidth) * 1f / 2);
        setMeasuredDimension(radioGroupWidthLogic, getMeasuredHeight());
    }

    /**
     * 重新定制几个控件的位置，使得：1.子控件一对齐最左侧
     *                           2.控件三对齐最右侧。
     *                           3.控件二居中。
     * @param l left
     * @param t top
     * @param r right
     * @param b bottom
     *
     * |----------------------------|
     *
     * | ch1                  ch-3  |
     *
     * |          ch-2              |
     *
     *|-----------------------------|
     *
     */

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // With fewer than three children the standard RadioGroup layout is kept; otherwise the
        // vertical bounds from that layout are reused for each repositioned child.
        if(getChildCount() >= 3) {
            // 第一个子控件保持左对齐
            View childFirst = getChildAt(0);
            childFirst.layout(0,childFirst.getTop(),childFirst.getMeasuredWidth(),childFirst.getBottom());
            YLog.d("wll","childFirst.getWidth() = " + childFirst.getWidth());

            // 第三个子控件保持右对齐
            View childThree = getChildAt(2);
            childThree.layout(getWidth() - childThree.getMeasuredWidth(),childThree.getTop(),getWidth(),childThree.getBottom());
            YLog.d("wll","childThree.getWidth() = " + childThree.getWidth());

            // 第二个子控件保持居中
            RadioButton childScond = (RadioButton) getChildAt(1);
            // A checked second button is centered in the whole group, otherwise in the gap between
            // the outer buttons. Example: width 640 and child widths 150, 200 and 160 give 220
            // when checked and 150 + (640 - 150 - 160 - 200) / 2 = 215 when not.
            int offset;
            if(childScond.isChecked()) {
                offset = (getWidth() - childScond.getMeasuredWidth()) / 2 ;
            } else {
                offset = childFirst.getMeasuredWidth() + (getWidth() - childFirst.getMeasuredWidth() - childThree.getMeasuredWidth() - childScond.getMeasuredWidth())/2 ;
            }
            childScond.layout(offset,childScond.getTop(),offset + childScond.getMeasuredWidth(),childScond.getBottom());
            YLog.d("wll","childScond.getWidth() = " + childScond.getWidth());
        }
    }
}
