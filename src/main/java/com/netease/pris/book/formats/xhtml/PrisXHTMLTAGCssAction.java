/*
 * Handles style elements. At the start tag, it flushes any pending body text into a paragraph so
 * stylesheet text is not mixed into it. At the end tag, the buffer holds only the CSS appended
 * while myInsideStyle was set, and that CSS is parsed into the chapter's HTML CSS set.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.PrisTextParagraph;

public class PrisXHTMLTAGCssAction extends PrisXHTMLTagAction{

	@Override
	protected void doAtEnd(PrisXHTMLReader reader) {
		if (reader.myBuffer.length() > 0)
		{
			reader.myChapter.getHTMLCssSet().parse(reader.myBuffer.toString());
			reader.myBuffer.setLength(0);
		}
	}

	@Override
	protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes,
			String tag) {
		if (reader.myBuffer.length() > 0)
		{
			if (reader.myParagraph == null) {
				reader.myParagraph = new PrisTextParagraph(null);
				reader.myParagraph.setType((byte) 0);
			}
			// Newlines and tabs are stripped. The paragraph is added only if it yields word units,
			// and myParagraph is then cleared so the next text starts a new one.
			reader.myParagraph.addContent(
					reader.myBuffer.toString().replaceAll("(\n|\t)", ""),
					new CssStyle((byte) 0),new CssStyle((byte) 0));

			if (reader.myParagraph.getWordUnitCount() > 0) {
				reader.myChapter.addParagraph(reader.myParagraph);
			}
			reader.myBuffer.setLength(0);
			reader.myParagraph = null;
		}
	}

}
