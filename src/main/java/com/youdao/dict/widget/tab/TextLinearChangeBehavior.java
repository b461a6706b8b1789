/*
 * Animates a text tab between a normal and a focused state. Each focus call starts a size
 * animation from the last target to a new one scaled by dx. A full step (dx of 1) also starts a
 * color animation, and factor scales both durations. The last targets are remembered so each call
 * continues from where the previous one aimed.
 */
package com.youdao.dict.widget.tab;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.youdao.dict.common.utils.Util;

public class TextLinearChangeBehavior extends TabChangeBehavior {

    /**
     * -1 marks no animation yet; the first call starts from the normal value on a hit or the focus
     * value on a loss.
     */
    private int furColor = -1;
    private float furSize = -1;

    /**
     * Field initializers run after the superclass constructor, so getTabView() already returns the
     * view here.
     */
    private float sizeNormal = Util.sp2px(getTabView().getContext(), 14);
    private float sizeFocus = Util.sp2px(getTabView().getContext(), 15);
    private int colorNormal = Color.parseColor("#FF999999");
    private int colorFocus = Color.parseColor("#FFF03744");

    public TextLinearChangeBehavior(TextView tabView) {
        super(tabView);
    }

    @Override
    public void onFocusHit(float factor, float dx) {
        animateFocus(true, factor, dx);
    }

    @Override
    public void onFocusLost(float factor, float dx) {
        animateFocus(false, factor, dx);
    }

    @Override
    void setTextContent(String textContent) {
        ((TextView)getTabView()).setText(textContent);
    }

    @Override
    @Deprecated
    void setImageContent(Bitmap bitmap) {

    }

    public void setContent(String textContent) {
        ((TextView)getTabView()).setText(textContent);
    }

    private void animateFocus(boolean hit, float factor, float dx) {
        // A dx of 0 would leave the target unchanged, so nothing is started.
        if ( dx == 0)
            return;

        float nextSize;

        if ( hit ) {
            if ( furSize == -1 )
                furSize = sizeNormal;
            // Partial steps land between the two sizes; dx 0.3 on a hit gives the normal size plus
            // 30% of the gap.
            nextSize = sizeNormal + (sizeFocus - sizeNormal) *dx  ;
        } else {
            if ( furSize == -1)
                furSize = sizeFocus ;
            nextSize = sizeFocus - (sizeFocus - sizeNormal) * dx ;
        }

        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(furSize, nextSize);
        // Stored before the animation runs, so a quick following call starts from this target
        // rather than the on-screen size.
        furSize = nextSize;

        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                ((TextView)getTabView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }
        });

        // A factor of 0.5 gives 100 ms for size and, below, 250 ms for color.
        sizeAnimator.setDuration((long) (200 * factor));
        sizeAnimator.setTarget(getTabView());
        // Color changes only on a full step, so offset-driven calls with dx below 1 resize the
        // text but keep its color.
        if ( dx == 1) {
            ValueAnimator animator = new ValueAnimator();
            int nextColor ;
            if ( hit ) {
                if ( furColor == -1)
                    furColor = colorNormal;
                nextColor = (int) (colorNormal + (colorFocus - colorNormal)* dx);

            } else {
                if ( furColor ==-1)
                    furColor = colorFocus;
                nextColor = (int) (colorFocus - (colorFocus - colorNormal) * dx );
            }
            animator.setIntValues(furColor, nextColor);
            furColor = nextColor;
            // The shared evaluator blends channel by channel between the start and end colors.
            animator.setEvaluator(ArgbEvaluator.getInstance());
            animator.setDuration((long) (500 * factor) );
            animator.setTarget(getTabView());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ((TextView)getTabView()).setTextColor(value);
                }
            });
            animator.start();
        }
        sizeAnimator.start();
    }
}
