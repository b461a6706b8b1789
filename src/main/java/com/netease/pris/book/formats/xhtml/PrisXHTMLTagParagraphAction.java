/*
 * Starts a body paragraph for a paragraph tag and closes it when the tag ends. At start it sets
 * the reader's inside-paragraph flag and creates a new paragraph. It takes the day style from
 * index 0 and the night style from index 1 of parseAndsetCssStyle, and it records the tag name
 * that nested spans use for their style lookup. At end, the buffered text becomes the paragraph's
 * content, and the paragraph is added to the chapter. The style fields carry state from start to
 * end, so the two calls must pair up.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.PrisTextParagraph;

class PrisXHTMLTagParagraphAction extends PrisXHTMLTagAction {
    private static final String CLASS_CUSTOM_INDENT = "custom-indent";
    CssStyle mDayCssStyle;
    CssStyle mNightCssStyle;

    PrisXHTMLTagParagraphAction() {
    }

    @Override // com.netease.pris.book.formats.xhtml.PrisXHTMLTagAction
    protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes, String tag) {
        reader.myInsideParagraph = true;
        reader.myParagraph = new PrisTextParagraph(null);
        String classValue = xmlattributes.getValue("class");
        // A class value that matches custom-indent switches off the first-line text indent for
        // this paragraph only.
        if (matchClassValue(classValue, CLASS_CUSTOM_INDENT)) {
            reader.myParagraph.setNeedTextIndent(false);
        }
        CssStyle[] dayNightCssStyle = parseAndsetCssStyle(reader, xmlattributes, tag);
        this.mDayCssStyle = dayNightCssStyle[0];
        this.mNightCssStyle = dayNightCssStyle[1];
        reader.myInTagName = tag;
        reader.myParagraph.setCssStyle(this.mDayCssStyle, this.mNightCssStyle);
        reader.myParagraph.setType((byte) 0);
    }

    @Override // com.netease.pris.book.formats.xhtml.PrisXHTMLTagAction
    protected void doAtEnd(PrisXHTMLReader reader) {
        // The flag guards against a second end. If a nested paragraph tag already ended and
        // cleared the flag, this end does nothing, and the outer paragraph is never added.
        if (reader.myInsideParagraph) {
            reader.myInsideParagraph = false;
            if (reader.myBuffer.length() > 0) {
                // Only newline and tab characters are removed, and nothing is put in their place,
                // so "a\n\tb" is stored as "ab". The day and night styles of this tag are applied
                // to the text.
                reader.myParagraph.addContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""), this.mDayCssStyle, this.mNightCssStyle);
                reader.myBuffer.setLength(0);
            }
            // A paragraph with no word units, such as one holding only whitespace or nothing, is
            // dropped instead of being added to the chapter.
            if (reader.myParagraph.getWordUnitCount() > 0) {
                reader.myChapter.addParagraph(reader.myParagraph);
            }
            // The styles are cleared so that a later end without a matching start cannot reuse
            // this paragraph's styles.
            this.mDayCssStyle = null;
            this.mNightCssStyle = null;
        }
    }
}
