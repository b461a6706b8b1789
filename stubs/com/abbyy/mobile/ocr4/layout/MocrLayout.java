// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.layout.MocrLayout, not served by any registry):
// the recognized blocks of an image; its text is the lines' text, one line each.
package com.abbyy.mobile.ocr4.layout;

import java.util.Collection;

public class MocrLayout {
    private final Collection<MocrTextBlock> textBlocks;

    public MocrLayout(Collection<MocrTextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public Collection<MocrTextBlock> getTextBlocks() {
        return textBlocks;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (MocrTextBlock block : textBlocks) {
            for (MocrTextLine line : block.getTextLines()) {
                sb.append(line.getText()).append('\n');
            }
        }
        return sb.toString();
    }
}
