/*
 * Sets the reader's myInsideBody flag for the span of the body element, which lets
 * characterDataHandler treat loose body text as paragraph text.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;

class PrisXHTMLTagBodyAction extends PrisXHTMLTagAction {

	@Override
	protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes, String tag) {
		reader.myInsideBody = true;
	}

	@Override
	protected void doAtEnd(PrisXHTMLReader reader) {
		reader.myInsideBody = false;
	}
}
