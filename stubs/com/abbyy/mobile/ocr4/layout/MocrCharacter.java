// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.layout.MocrCharacter, not served by any registry):
// one recognized character and where it is.
package com.abbyy.mobile.ocr4.layout;

import android.graphics.Rect;

public class MocrCharacter {
    private final char unicode;
    private final Rect rect;
    private final boolean uncertain;

    public MocrCharacter(char unicode, Rect rect, boolean uncertain) {
        this.unicode = unicode;
        this.rect = rect;
        this.uncertain = uncertain;
    }

    public char getUnicode() {
        return unicode;
    }

    public Rect getRect() {
        return rect;
    }

    public boolean isUncertain() {
        return uncertain;
    }
}
