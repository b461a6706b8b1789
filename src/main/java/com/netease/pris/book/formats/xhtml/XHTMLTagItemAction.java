/*
 * Emits list-item text as paragraphs. Start keeps the CSS style parsed from the tag's attributes
 * and flushes any pending text as a plain type 0 paragraph, so earlier text is not merged into the
 * item. End emits the text gathered since then as a type 38 paragraph with that style. The style
 * lives on this action instance between the two calls and is cleared at end.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.TextParagraph;

class XHTMLTagItemAction extends XHTMLTagAction {

    private final char[] BULLET = new char[] {(char) 8226, (char) 160};

    private CssStyle mCssStyle;


    @Override
    protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
        mCssStyle = parseAndsetCssStyle(reader, xmlattributes, tag);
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
            reader.myParagraph = null;
        }
    }

    @Override
    protected void doAtEnd(XHTMLReader reader) {
        // An item with no gathered text produces no paragraph, and its style is simply dropped by
        // the clearing below.
        if (reader.myBuffer.length() > 0) {
            if (reader.myParagraph == null) {
                reader.myParagraph = new TextParagraph(null);
            }
            reader.myParagraph.setType((byte) 38);
            reader.myParagraph.setContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""));
            if (null != mCssStyle) {
                reader.myParagraph.setCssStyle(mCssStyle);
            }
            // Comment offsets and texts are handed to the paragraph once and then cleared, so they
            // do not also attach to a later paragraph.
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
        mCssStyle = null;
    }

}
