/*
 * Turns an element into a link inside the current paragraph. The start tag, acting only while a
 * paragraph is open, computes styles merged with the paragraph's own and works out the link
 * target. The end tag adds the buffered text as a link with those values. One instance serves
 * every a tag, so the target and styles wait in fields between start and end.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;

class PrisXHTMLTagHyperlinkAction extends PrisXHTMLTagAction {
	CssStyle mNightCssStyle;
	CssStyle mDayCssStyle;
    String mLinkAddress;


	@Override
	protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes, String tag) {
		if (reader.myInsideParagraph) {
			CssStyle []cssStyle = parseAndsetCssStyle(reader, xmlattributes, reader.myInTagName);
			mDayCssStyle =cssStyle[0];
			mNightCssStyle =cssStyle[1];
			
			// The element's own style is combined with the enclosing paragraph's style, separately
			// for day and night.
			mDayCssStyle = CssStyle.CombineStyles(mDayCssStyle,reader.myParagraph.getCssStyle(false));
			mNightCssStyle = CssStyle.CombineStyles(mNightCssStyle,reader.myParagraph.getCssStyle(true));
			
			final String href = xmlattributes.getValue("href");
			if (href != null && href.trim().length() > 0) {
				// Absolute http or https addresses are kept whole. Other targets are cut at the
				// first dot, so "chapter2.xhtml#s1" becomes "chapter2", while "#note" has no dot
				// and stays as it is.
				if (isReference(href)) {
					mLinkAddress = href;
				} else {
					final int index = href.indexOf(".");
					if (index != -1) {
						mLinkAddress = href.substring(0, index);
					} else {
						mLinkAddress = href;
					}
				}
			} else {
				mLinkAddress = "";
			}
		}
	}

	@Override
	protected void doAtEnd(PrisXHTMLReader reader) {
		// Fires only when text was buffered. Newlines and tabs are stripped, and the fields are
		// cleared after the link is added.
		if (reader.myBuffer.length() > 0) {
			reader.myParagraph.addLink(
					reader.myBuffer.toString().replaceAll("(\n|\t)", ""),
					mLinkAddress,
					mDayCssStyle,
					mNightCssStyle);

			reader.myBuffer.setLength(0);
			mLinkAddress = null;
			mDayCssStyle = null;
			mNightCssStyle = null;
		}
	}

	private static boolean isReference(String text) {
		return text.startsWith("http://") || text.startsWith("https://");
	}
}
