/*
 * Appends one paragraph of type 39 to the chapter for each hr, carrying day and night styles
 * computed from the element's attributes.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.PrisTextParagraph;

public class PrisXHTMLTagHrAction extends PrisXHTMLTagAction {

	CssStyle mNightCssStyle;
	CssStyle mDayCssStyle;
	@Override
	protected void doAtEnd(PrisXHTMLReader reader) {
		

	}

	@Override
	protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes,
			String tag) {
		
		// Uses the reader's myInTagName, not this element's tag, as the tag for the style lookups.
		CssStyle[] cssStyles = parseAndsetCssStyle(reader, xmlattributes, reader.myInTagName);
		mDayCssStyle = cssStyles[0];
		mNightCssStyle = cssStyles[1];
		
		PrisTextParagraph mHrParagraph = new PrisTextParagraph(null);
		mHrParagraph.setType((byte) 39);
		mHrParagraph.setCssStyle(mDayCssStyle, mNightCssStyle);
		
		reader.myChapter.addParagraph(mHrParagraph);
	}
}
