/*
 * Splits the running paragraph at this tag while keeping its type. Pending text is flushed with
 * the open paragraph's type, or 0 if none was open, and a fresh paragraph of that same type is
 * opened for the text that follows. With no pending text an open paragraph is left as it is. The
 * end callback does nothing.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.model.TextParagraph;

class XHTMLTagRestartParagraphAction extends XHTMLTagAction {
	XHTMLTagRestartParagraphAction() {
	}

	@Override
	protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
		byte type = 0;
		if (reader.myBuffer.length() > 0) {
			if (reader.myParagraph == null) {
				reader.myParagraph = new TextParagraph(null);
				reader.myParagraph.setType(type);
			}
			type = reader.myParagraph.getType();
			reader.myParagraph.setContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""));
			
			if(reader.mHaveComments){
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
			reader.myParagraph.setType(type);
		}
	}

	@Override
	protected void doAtEnd(XHTMLReader reader) {
	}
}
