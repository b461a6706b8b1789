/*
 * Works like the plain paragraph action but stamps the paragraph with the type byte given to the
 * constructor. Start sets the inside-paragraph flag, keeps the parsed CSS style, flushes earlier
 * text and opens a paragraph of that type. End clears the flag and, when text was gathered, emits
 * it with that type and style, then drops the style.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.TextParagraph;

class XHTMLTagParagraphWithControlAction extends XHTMLTagAction {
	/**
	 * Type byte written into the paragraph this action opens at start and emits at end.
	 */
	final byte myControl;
	private CssStyle mCssStyle;
	XHTMLTagParagraphWithControlAction(byte control) {
		myControl = control;
	}

	@Override
	protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
		reader.myInsideParagraph = true;
        mCssStyle = parseAndsetCssStyle(reader, xmlattributes, tag);
		if (reader.myBuffer.length() > 0) {
			if (reader.myParagraph == null) {
				reader.myParagraph = new TextParagraph(null);
				reader.myParagraph.setType((byte)0);
			}
			reader.myParagraph.setContent(
				reader.myBuffer.toString().replaceAll("(\n|\t)", "")
			);
			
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
		// The type is set even on a reused paragraph, so a restart tag inside the element, which
		// copies the open paragraph's type, carries it on.
		reader.myParagraph.setType(myControl);
	}

	@Override
	protected void doAtEnd(XHTMLReader reader) {
		reader.myInsideParagraph = false;
		// Line breaks and tabs are stripped from the content the same way comment offsets are
		// counted, so those offsets point into the stored text.
		if (reader.myBuffer.length() > 0) {
			if (reader.myParagraph == null) {
				reader.myParagraph = new TextParagraph(null);
			}
			reader.myParagraph.setType(myControl);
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
