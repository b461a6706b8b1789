/*
 * Keeps a control byte given at construction. Both of its handlers are empty, so an element routed
 * to this action changes neither the reader nor the chapter.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;

class XHTMLTagControlAction extends XHTMLTagAction {
    final byte myControl;

    XHTMLTagControlAction(byte control) {
        this.myControl = control;
    }

    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
    }

    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtEnd(XHTMLReader reader) {
    }
}
