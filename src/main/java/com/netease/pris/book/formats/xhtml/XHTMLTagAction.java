/*
 * Base class for the reader's tag handlers. Each subclass receives doAtStart with the reader, the
 * attributes and the raw tag name when an element opens, and doAtEnd when it closes. Subclasses
 * share state only through the reader's fields. The shared helper here builds a single style for
 * an element from its attributes and the chapter's style sets.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.formats.html.HtmlTag;

public abstract class XHTMLTagAction {
    protected abstract void doAtEnd(XHTMLReader xHTMLReader);

    protected abstract void doAtStart(XHTMLReader xHTMLReader, NEStringMap nEStringMap, String str);

    /**
     * Starts from the inline style attribute parsed for the tag type, or from a blank style of
     * that type when the attribute is absent or the parse gives null, so the result is never null.
     * It then combines lookups for "#id", "tag.class", ".class" and the bare tag, in that order,
     * each checked first in the HTML set and then in the link set. For example, <p id="a"
     * class="note"> tries "#a", "p.note", ".note" and "p".
     */
    public CssStyle parseAndsetCssStyle(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
        CssStyle mCssStyle = null;
        byte tagType = HtmlTag.getTagByName(tag);
        String cssStr = xmlattributes.getValue("style");
        if (cssStr != null) {
            mCssStyle = CssStyle.parseStyleString(cssStr, tagType);
        }
        if (mCssStyle == null) {
            mCssStyle = new CssStyle(tagType);
        }
        String id = xmlattributes.getValue("id");
        if (id != null) {
            String id2 = "#" + id;
            CssStyle elementCssStyle = reader.myChapter.getHTMLCssSet().GetCssByTagName(id2);
            if (elementCssStyle != null) {
                mCssStyle = CssStyle.CombineStyles(mCssStyle, elementCssStyle);
            }
            CssStyle linkCssStyle = reader.myChapter.getLinkCssSet().GetCssByTagName(id2);
            if (linkCssStyle != null) {
                mCssStyle = CssStyle.CombineStyles(mCssStyle, linkCssStyle);
            }
        }
        String classes = xmlattributes.getValue("class");
        if (classes != null) {
            // The whole class attribute forms one key, so class="x y" is looked up as "p.x y" and
            // not as two separate classes.
            String id3 = tag + "." + classes;
            CssStyle elementCssStyle2 = reader.myChapter.getHTMLCssSet().GetCssByTagName(id3);
            if (elementCssStyle2 != null) {
                mCssStyle = CssStyle.CombineStyles(mCssStyle, elementCssStyle2);
            }
            CssStyle linkCssStyle2 = reader.myChapter.getLinkCssSet().GetCssByTagName(id3);
            if (linkCssStyle2 != null) {
                mCssStyle = CssStyle.CombineStyles(mCssStyle, linkCssStyle2);
            }
            String id4 = "." + classes;
            CssStyle elementCssStyle3 = reader.myChapter.getHTMLCssSet().GetCssByTagName(id4);
            if (elementCssStyle3 != null) {
                mCssStyle = CssStyle.CombineStyles(mCssStyle, elementCssStyle3);
            }
            CssStyle linkCssStyle3 = reader.myChapter.getLinkCssSet().GetCssByTagName(id4);
            if (linkCssStyle3 != null) {
                mCssStyle = CssStyle.CombineStyles(mCssStyle, linkCssStyle3);
            }
        }
        CssStyle tagCssStyle = reader.myChapter.getHTMLCssSet().GetCssByTagName(tag);
        if (tagCssStyle != null) {
            mCssStyle = CssStyle.CombineStyles(mCssStyle, tagCssStyle);
        }
        CssStyle tagCssStyle2 = reader.myChapter.getLinkCssSet().GetCssByTagName(tag);
        if (tagCssStyle2 != null) {
            mCssStyle = CssStyle.CombineStyles(mCssStyle, tagCssStyle2);
        }
        return mCssStyle;
    }
}
