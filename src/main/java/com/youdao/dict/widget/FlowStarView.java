/*
 * Draws a row of five star images for a rating given as text, rebuilding its children on every
 * setStarNum call. Each star is a plain ImageView whose background is a full, half or empty star
 * drawable.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youdao.dict.R;

public class FlowStarView extends LinearLayout {

    private enum STARTYPE {HALF, ONE, ZERO};

    private static final int MAX_STAR_NUM = 5;

    public FlowStarView(Context context) {
        this(context, null);
    }

    public FlowStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarNum(String star) {
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        // Empty or null text counts as 0; text that is not a number makes Float.valueOf throw
        // NumberFormatException.
        float starNum = TextUtils.isEmpty(star) ? 0 : Float.valueOf(star);
        double full = Math.floor(starNum);
        double empty = MAX_STAR_NUM - full;
        boolean hasHalfStar = false;
        // A rating of 5 or more shows five full stars, and one below 0 shows five empty stars.
        // Otherwise a half star is added when there is a fractional part: "3.5" gives full 3 and
        // empty 2, then one half star takes an empty slot, ending as 3 full, 1 half and 1 empty.
        if (full >= MAX_STAR_NUM) {
            full = MAX_STAR_NUM;
            empty = 0;
            hasHalfStar = false;
        } else if (full < 0) {
            full = 0;
            empty = MAX_STAR_NUM;
            hasHalfStar = false;
        } else if (full == 0){
            hasHalfStar = true;
        } else {
            hasHalfStar = true;
        }
        if (!hasHalfStar) {
            // The index keeps full stars at the front of the row.
            for (int i = 0; i < full; i++) {
                this.addView(getStartView(STARTYPE.ONE), i);
            }
            for (int i = 0; i < empty; i++) {
                this.addView(getStartView(STARTYPE.ZERO));
            }
        } else {
            for (int i = 0; i < full; i++) {
                this.addView(getStartView(STARTYPE.ONE), i);
            }
            if ((starNum - full) > 0) {
                this.addView(getStartView(STARTYPE.HALF));
                empty--;
            }
            for (int i = 0; i < empty; i++) {
                this.addView(getStartView(STARTYPE.ZERO));
            }
        }
        invalidate();
    }


    private ImageView getStartView(STARTYPE starType) {
        ImageView result = new ImageView(getContext());
        result.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switch (starType) {
            case ONE:
                result.setBackgroundResource(R.drawable.star1);
                break;
            case HALF:
                result.setBackgroundResource(R.drawable.star2);
                break;
            case ZERO:
                result.setBackgroundResource(R.drawable.star3);
                break;
        }
        return result;
    }
}
