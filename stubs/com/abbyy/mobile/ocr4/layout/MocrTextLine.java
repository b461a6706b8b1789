// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.layout.MocrTextLine, not served by any registry):
// one recognized line.
package com.abbyy.mobile.ocr4.layout;

import android.graphics.Rect;

import java.util.Collection;

public class MocrTextLine {
    private final String text;
    private final Rect rect;
    private final Collection<MocrCharacter> characters;

    public MocrTextLine(String text, Rect rect, Collection<MocrCharacter> characters) {
        this.text = text;
        this.rect = rect;
        this.characters = characters;
    }

    public String getText() {
        return text;
    }

    public Rect getRect() {
        return rect;
    }

    public Collection<MocrCharacter> getCharacters() {
        return characters;
    }
}
