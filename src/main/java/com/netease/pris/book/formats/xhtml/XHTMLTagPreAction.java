/*
 * Both callbacks are empty, so this tag leaves the reader's buffer, paragraph and chapter
 * untouched.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;

class XHTMLTagPreAction extends XHTMLTagAction {


	@Override
	protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {

	}

	@Override
	protected void doAtEnd(XHTMLReader reader) {

	}
}
