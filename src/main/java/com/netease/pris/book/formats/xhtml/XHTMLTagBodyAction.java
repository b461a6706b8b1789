/*
 * Marks body content so that the reader buffers loose text, and keeps the body's resolved style
 * until the body ends. At the end, leftover buffered text becomes a final type 0 paragraph with
 * the body style and any pending comments. That paragraph reuses the current one if there is one.
 * The style is then dropped, and nested body elements share this single field.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.TextParagraph;

class XHTMLTagBodyAction extends XHTMLTagAction {
    private CssStyle mCssStyle;

    XHTMLTagBodyAction() {
    }

    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
        reader.myInsideBody = true;
        this.mCssStyle = parseAndsetCssStyle(reader, xmlattributes, tag);
    }

    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtEnd(XHTMLReader reader) {
        reader.myInsideBody = false;
        if (reader.myBuffer.length() > 0) {
            // The current paragraph, if any, is reused, and its type is forced to 0 and its
            // content is overwritten with the buffered text.
            if (reader.myParagraph == null) {
                reader.myParagraph = new TextParagraph(null);
            }
            reader.myParagraph.setType((byte) 0);
            reader.myParagraph.setContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""));
            // Because parseAndsetCssStyle never returns null, the style is null here only when an
            // end arrives without a matching start.
            if (this.mCssStyle != null) {
                reader.myParagraph.setCssStyle(this.mCssStyle);
            }
            if (reader.mHaveComments) {
                reader.mHaveComments = false;
                reader.myParagraph.addCommentIndexs(reader.mCommentIndexs, reader.mCommentContents);
                reader.mCommentIndexs.removeAllElements();
                reader.mCommentContents.removeAllElements();
            }
            reader.myChapter.addParagraph(reader.myParagraph);
            reader.myBuffer.setLength(0);
            reader.myParagraph = null;
        }
        this.mCssStyle = null;
    }
}
