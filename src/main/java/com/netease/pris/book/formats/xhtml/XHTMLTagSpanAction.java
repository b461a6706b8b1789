/*
 * Collects comment texts. Only while the reader is inside a strong comment holder, a span whose
 * class is exactly mark adds its trimmed title, or an empty string if absent, to the comment
 * contents and flags comments as pending for the next flushed paragraph.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;

public class XHTMLTagSpanAction extends XHTMLTagAction {
	
	@Override
	protected void doAtEnd(XHTMLReader reader) {
		
	}

	@Override
	protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes,
			String tag) {
		if (reader.myInsideStrongComment) {
			String classValue = xmlattributes.getValue("class");
			if (classValue != null && classValue.equals("mark")) {
				reader.mHaveComments = true;
				String commentContent = xmlattributes.getValue("title");
				if (commentContent == null) {
					commentContent = "";
				} else {
					commentContent = commentContent.trim();
				}
				reader.mCommentContents.add(commentContent);				
			}
		}
	}
}
