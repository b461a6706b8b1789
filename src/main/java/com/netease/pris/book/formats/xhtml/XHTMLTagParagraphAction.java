/*
 * Builds block paragraphs of type 0. Start marks the reader as inside a paragraph, keeps the
 * parsed CSS style, flushes text gathered before the tag, and makes sure an open paragraph of type
 * 0 exists. End clears the flag and emits the text gathered since start with that style. The open
 * paragraph, text buffer and comment vectors all live on the reader and are shared with the other
 * tag actions.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.TextParagraph;

class XHTMLTagParagraphAction extends XHTMLTagAction {

    private CssStyle mCssStyle;

    
    @Override
    protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
        reader.myInsideParagraph = true;
        mCssStyle = parseAndsetCssStyle(reader, xmlattributes, tag);
        if (reader.myBuffer.length() > 0) {
            // Text flushed here keeps the type of any paragraph already open; only a newly created
            // one gets type 0, and no CSS style is applied to it.
            if (reader.myParagraph == null) {
                reader.myParagraph = new TextParagraph(null);
                reader.myParagraph.setType((byte)0);
            }
            reader.myParagraph.setContent(
                    reader.myBuffer.toString().replaceAll("(\n|\t)", ""));
            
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
        if (reader.myParagraph == null) {
            reader.myParagraph = new TextParagraph(null);
        }
        reader.myParagraph.setType((byte)0);
    }

	@Override
	protected void doAtEnd(XHTMLReader reader) {
		reader.myInsideParagraph = false;
		
		// With no text at end, the paragraph opened at start stays in the reader and is reused by
		// the next tag action instead of being added empty.
		if (reader.myBuffer.length() > 0) {
			if (reader.myParagraph == null) {
				reader.myParagraph = new TextParagraph(null);
			}
			reader.myParagraph.setType((byte)0);
			reader.myParagraph.setContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""));
            if (null != mCssStyle) {
                reader.myParagraph.setCssStyle(mCssStyle);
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
		mCssStyle = null;
	}
}
