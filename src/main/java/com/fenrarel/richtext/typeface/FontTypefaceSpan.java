package com.fenrarel.richtext.typeface;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a typeface on the tagged text.
 */
public class FontTypefaceSpan implements IStyleSpan {
    private final Typeface mTypeface;

    public FontTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public CharacterStyle getStyleSpan() {
        return new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(mTypeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(mTypeface);
            }
        };
    }
}
