/*
 * Blends two packed ARGB ints for property animations by interpolating each channel on its own;
 * one shared instance is enough since it holds no state.
 */
package com.youdao.dict.widget.tab;

import android.animation.TypeEvaluator;

/**
 * Evaluator that interpolates between ARGB colors
 */
public class ArgbEvaluator implements TypeEvaluator {

    private static final ArgbEvaluator sInstance = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return sInstance;
    }

    public ArgbEvaluator() {
    }

    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be boxed Integer colors, or the cast throws ClassCastException.
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff; // only keep the 8 bits of each channel
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel moves linearly and is truncated toward zero, then repacked; e.g. alpha from
        // 0 to 255 at fraction 0.5 gives 0 + (int)127.5 = 127.
        return ((startA + (int)(fraction * (endA - startA))) << 24) |
                ((startR + (int)(fraction * (endR - startR))) << 16) |
                ((startG + (int)(fraction * (endG - startG))) << 8) |
                (startB + (int)(fraction * (endB - startB)));
    }
}
