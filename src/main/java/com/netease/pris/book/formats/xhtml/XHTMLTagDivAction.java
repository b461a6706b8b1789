/*
 * Treats each div as a paragraph boundary. Opening a div closes off any buffered text as its own
 * paragraph and then makes sure a current paragraph exists for the div's content. Closing a div
 * turns the buffered text into a paragraph that carries the div's style. A stack saves the outer
 * div's style so that a nested div restores it when it closes, but the paragraph and page flags
 * are plain booleans, so any div end clears them even while an outer div is still open.
 */
package com.netease.pris.book.formats.xhtml;

import java.util.ArrayList;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.TextParagraph;

public class XHTMLTagDivAction extends XHTMLTagAction {
    private CssStyle mCssStyle;
    /**
     * This stack holds the style of each enclosing div, with the innermost one last, and it may
     * contain null for the outermost level.
     */
    private final ArrayList<CssStyle> mStyleStack = new ArrayList<CssStyle>();

    public XHTMLTagDivAction() {
    }

    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
        reader.myInsideParagraph = true;
        String classValue = xmlattributes.getValue("class");
        if (classValue != null && classValue.equals("page")) {
            reader.myInsideDivPage = true;
        }
        // The previous style is pushed before it is replaced. For an outer div A containing an
        // inner div B, the stack goes from empty to [null] to [null, A] at the starts, and B's end
        // restores A and then A's end restores null.
        mStyleStack.add(this.mCssStyle);
        this.mCssStyle = parseAndsetCssStyle(reader, xmlattributes, tag);
        // Text buffered before the div is flushed without any style, because no setCssStyle is
        // called on this path, unlike at the end.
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
        // After this step a current paragraph always exists, so text inside the div has a target
        // even if the flush above cleared it.
        if (reader.myParagraph == null) {
            reader.myParagraph = new TextParagraph(null);
        }
        reader.myParagraph.setType((byte) 0);
    }

    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtEnd(XHTMLReader reader) {
        // The flags are cleared before the flush, which means text that arrives after an inner div
        // closes is not buffered unless the reader is inside the body.
        reader.myInsideParagraph = false;
        reader.myInsideDivPage = false;
        if (reader.myBuffer.length() > 0) {
            if (reader.myParagraph == null) {
                reader.myParagraph = new TextParagraph(null);
            }
            reader.myParagraph.setType((byte) 0);
            reader.myParagraph.setContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""));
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
        // An end without a matching start finds the stack empty and leaves the style null instead
        // of throwing.
        this.mCssStyle = mStyleStack.isEmpty() ? null : mStyleStack.remove(mStyleStack.size() - 1);
    }
}
