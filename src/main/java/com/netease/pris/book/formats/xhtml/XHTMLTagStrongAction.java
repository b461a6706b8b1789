/*
 * Marks comment holders: a strong of class mark-holder sets the inside flag and records the
 * buffered text length, counted without newlines and tabs, as the comment offset. The end of any
 * strong clears the flag.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;

public class XHTMLTagStrongAction extends XHTMLTagAction {

	@Override
	protected void doAtEnd(XHTMLReader reader) {
		reader.myInsideStrongComment = false;
	}

	@Override
	protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes,
			String tag) {
		String classValue = xmlattributes.getValue("class");
		if (classValue != null && classValue.equals("mark-holder")) {
			reader.myInsideStrongComment = true;
			
			String content = reader.myBuffer.toString().replaceAll("(\n|\t)",
					"");
			
			reader.mCommentIndexs.add(new Integer(content.length()));
		}
	}
}
