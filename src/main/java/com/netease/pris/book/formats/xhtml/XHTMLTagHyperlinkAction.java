/*
 * Turns an anchor's href into a control link on the current paragraph and its name into a label
 * link, and both need a current paragraph to exist. An href with an absolute scheme is kept as it
 * is and gives type 37. Any other href gives type 15, and it becomes either a fragment within the
 * file or a path resolved against the reader's directory prefix.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;

class XHTMLTagHyperlinkAction extends XHTMLTagAction {
    private static boolean isReference(String reference) {
        return reference.startsWith("fbreader-action://") || reference.startsWith("http://") || reference.startsWith("https://") || reference.startsWith("mailto:") || reference.startsWith("ftp://");
    }

    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtEnd(XHTMLReader reader) {
    }

    @Override // com.netease.pris.book.formats.xhtml.XHTMLTagAction
    protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
        String href = xmlattributes.getValue("href");
        if (href != null && href.length() > 0 && reader.myParagraph != null) {
            String link = href;
            byte type = 15;
            if (isReference(link)) {
                type = 37;
            } else {
                // 35 is '#'
                int pos = href.indexOf(35);
                // A leading '#' marks a fragment in the same file, so "#n1" becomes "n1". An href
                // like "ch2.html#n1", or one with no '#' at all, is prefixed with the reader's
                // directory.
                if (pos == 0) {
                    link = href.substring(1);
                } else if (pos > 0) {
                    link = reader.myPathPrefix + href;
                } else {
                    link = reader.myPathPrefix + href;
                }
            }
            reader.myParagraph.setControlLink(link);
            // The link type overwrites whatever type the current paragraph had, so a heading
            // paragraph containing a link takes the link's type.
            reader.myParagraph.setType(type);
        }
        String name = xmlattributes.getValue("name");
        if (name != null && reader.myParagraph != null) {
            reader.myParagraph.setLabelLink(name);
        }
    }
}
