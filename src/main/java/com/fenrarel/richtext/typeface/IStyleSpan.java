package com.fenrarel.richtext.typeface;

import android.text.style.CharacterStyle;

/**
 * Makes the span for one tagged block; each block gets a span of its own.
 */
public interface IStyleSpan {
    CharacterStyle getStyleSpan();
}
