/*
 * Handles strong elements by reading their class attribute at start and comparing it with
 * mark-holder. Neither the start step nor the end step changes the reader or the chapter.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;

public class PrisXHTMLTagStrongAction extends PrisXHTMLTagAction {
    @Override // com.netease.pris.book.formats.xhtml.PrisXHTMLTagAction
    protected void doAtEnd(PrisXHTMLReader reader) {
    }

    @Override // com.netease.pris.book.formats.xhtml.PrisXHTMLTagAction
    protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes, String tag) {
        String classValue = xmlattributes.getValue("class");
        if (classValue != null && classValue.equals("mark-holder")) {
        }
    }
}
