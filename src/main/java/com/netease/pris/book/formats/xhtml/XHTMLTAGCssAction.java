/*
 * Turns the text of a style element into chapter style rules. At start, any text already buffered
 * is first closed off as a type 0 paragraph, with pending comments attached, so that body text is
 * not fed to the style parser. At end, the buffer, which the reader fills while myInsideStyle is
 * set, is parsed into the chapter's HTML style set and cleared.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.model.TextParagraph;

public class XHTMLTAGCssAction extends XHTMLTagAction {
    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtEnd(XHTMLReader reader) {
        if (reader.myBuffer.length() > 0) {
            reader.myChapter.getHTMLCssSet().parse(reader.myBuffer.toString());
            reader.myBuffer.setLength(0);
        }
    }

    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
        if (reader.myBuffer.length() > 0) {
            if (reader.myParagraph == null) {
                reader.myParagraph = new TextParagraph(null);
                reader.myParagraph.setType((byte) 0);
            }
            reader.myParagraph.setContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""));
            if (reader.mHaveComments) {
                reader.mHaveComments = false;
                reader.myParagraph.addCommentIndexs(reader.mCommentIndexs, reader.mCommentContents);
                reader.mCommentIndexs.removeAllElements();
                reader.mCommentContents.removeAllElements();
            }
            reader.myChapter.addParagraph(reader.myParagraph);
            reader.myBuffer.setLength(0);
            // Clearing the current paragraph makes the next text start a fresh paragraph instead
            // of overwriting this one's content.
            reader.myParagraph = null;
        }
    }
}
