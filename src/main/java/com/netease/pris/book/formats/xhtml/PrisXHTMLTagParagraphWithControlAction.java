/*
 * Handles the tags that map to a fixed paragraph type, such as heading levels. It works like the
 * plain paragraph action but does not check for a custom-indent class. The start step sets the
 * inside-paragraph flag, resolves the day and night styles, records the tag name for nested spans
 * and creates the paragraph with the type given at construction. The end step moves the buffered
 * text into the paragraph and adds the paragraph to the chapter only if it holds word units.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.PrisTextParagraph;

class PrisXHTMLTagParagraphWithControlAction extends PrisXHTMLTagAction {
    CssStyle mDayCssStyle;
    CssStyle mNightCssStyle;
    /**
     * This type byte is fixed per instance, so each tag needs its own instance of this class.
     */
    final byte myControl;

    PrisXHTMLTagParagraphWithControlAction(byte control) {
        this.myControl = control;
    }

    @Override // com.netease.pris.book.formats.xhtml.PrisXHTMLTagAction
    protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes, String tag) {
        reader.myInsideParagraph = true;
        CssStyle[] dayNightCssStyle = parseAndsetCssStyle(reader, xmlattributes, tag);
        this.mDayCssStyle = dayNightCssStyle[0];
        this.mNightCssStyle = dayNightCssStyle[1];
        reader.myInTagName = tag;
        reader.myParagraph = new PrisTextParagraph(null);
        reader.myParagraph.setCssStyle(this.mDayCssStyle, this.mNightCssStyle);
        // This type replaces the type 0 that the plain paragraph action uses.
        reader.myParagraph.setType(this.myControl);
    }

    @Override // com.netease.pris.book.formats.xhtml.PrisXHTMLTagAction
    protected void doAtEnd(PrisXHTMLReader reader) {
        // The end step runs only while the reader is still inside a paragraph. An end that arrives
        // after an inner paragraph has closed is ignored.
        if (reader.myInsideParagraph) {
            reader.myInsideParagraph = false;
            if (reader.myBuffer.length() > 0) {
                // Newlines and tabs are removed without adding a space in their place, and the
                // text is stored with this tag's day and night styles.
                reader.myParagraph.addContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""), this.mDayCssStyle, this.mNightCssStyle);
                reader.myBuffer.setLength(0);
            }
            // Empty paragraphs never reach the chapter.
            if (reader.myParagraph.getWordUnitCount() > 0) {
                reader.myChapter.addParagraph(reader.myParagraph);
            }
            this.mDayCssStyle = null;
            this.mNightCssStyle = null;
        }
    }
}
