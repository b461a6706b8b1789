/*
 * Appends an empty paragraph of type 41 to the chapter at each br start. Nothing happens at the
 * end tag, and pending buffered text stays in the buffer.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.model.PrisTextParagraph;

public class PrisXHTMLTagBrAction extends PrisXHTMLTagAction{

	@Override
	protected void doAtEnd(PrisXHTMLReader reader) {
		
	}

	@Override
	protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes,
			String tag) {
		PrisTextParagraph brPrisTextParagraph = new PrisTextParagraph(null);
		brPrisTextParagraph.setType((byte) 41);
		reader.myChapter.addParagraph(brPrisTextParagraph);
	}

}
