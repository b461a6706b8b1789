/*
 * Handles li elements. The start tag creates a new type-38 paragraph with the element's styles,
 * marks the reader as inside a paragraph, and records the tag in myInTagName for nested links and
 * rules. The end tag moves buffered text into that paragraph and adds the paragraph to the chapter
 * only if it has content.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.PrisTextParagraph;

class PrisXHTMLTagItemAction extends PrisXHTMLTagAction {
	CssStyle mDayCssStyle;
	CssStyle mNightCssStyle;
	@Override
	protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes, String tag) {
		 reader.myInsideParagraph = true;
		 
		 CssStyle []cssStyls = parseAndsetCssStyle(reader, xmlattributes, tag);
		 mDayCssStyle = cssStyls[0];
		 mNightCssStyle = cssStyls[1];
		 
		 reader.myInTagName = tag;

		 reader.myParagraph = new PrisTextParagraph(null);
		 reader.myParagraph.setCssStyle(mDayCssStyle, mNightCssStyle);
		 reader.myParagraph.setType((byte) 38);
	}

	@Override
	protected void doAtEnd(PrisXHTMLReader reader) {
		// The check stops a second end tag from adding the same paragraph twice.
		if (reader.myInsideParagraph) {
			reader.myInsideParagraph = false;
			if (reader.myBuffer.length() > 0) {
				// Newlines and tabs are stripped, and the item's own day and night styles are
				// applied to the text.
				reader.myParagraph.addContent(
						reader.myBuffer.toString().replaceAll("(\n|\t)", ""),
						mDayCssStyle,mNightCssStyle);
				reader.myBuffer.setLength(0);
			}
			// Items that produce no word units are dropped rather than added as empty paragraphs.
			if (reader.myParagraph.getWordUnitCount() > 0) {
				reader.myChapter.addParagraph(reader.myParagraph);
			}
			
			mDayCssStyle = null;
			mNightCssStyle = null;
		}
	}
}
