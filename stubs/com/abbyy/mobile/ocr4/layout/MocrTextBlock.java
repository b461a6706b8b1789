// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.layout.MocrTextBlock, not served by any registry):
// a block of recognized lines.
package com.abbyy.mobile.ocr4.layout;

import android.graphics.Rect;

import java.util.Collection;

public class MocrTextBlock {
    private final Rect boundingRect;
    private final Collection<MocrTextLine> textLines;

    public MocrTextBlock(Rect boundingRect, Collection<MocrTextLine> textLines) {
        this.boundingRect = boundingRect;
        this.textLines = textLines;
    }

    public Rect getBoundingRect() {
        return boundingRect;
    }

    public Collection<MocrTextLine> getTextLines() {
        return textLines;
    }
}
