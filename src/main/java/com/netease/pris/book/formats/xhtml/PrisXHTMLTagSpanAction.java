/*
 * Splits a paragraph's text into runs at span boundaries, so that each run keeps the style in
 * force when it was buffered. The start and end of every span flush the reader's buffer first.
 * Inside a paragraph, a span's class may add a comment (mark), set the image-page flag (page) or
 * insert a separate page-break paragraph (pagebreak). Any other span resolves a style that is
 * combined with the paragraph's style and applies to text until the span ends.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.html.CssStyle;
import com.netease.pris.book.model.PrisTextParagraph;

public class PrisXHTMLTagSpanAction extends PrisXHTMLTagAction {
    private static final String CLASS_MARK = "mark";
    private static final String CLASS_PAGE = "page";
    private static final String CLASS_PAGE_BREAK = "pagebreak";
    private static final String CLASS_TITLE = "title";
    CssStyle mDayCssStyle;
    CssStyle mNightCssStyle;

    @Override // com.netease.pris.book.formats.xhtml.PrisXHTMLTagAction
    protected void doAtEnd(PrisXHTMLReader reader) {
        // The image-page flag lasts only until the next span end, and that includes the end of any
        // span nested inside a page span.
        reader.mIsSetImagePage = false;
        flushBuffer(reader);
        // Styles are cleared at every span end, whether or not text was flushed.
        this.mDayCssStyle = null;
        this.mNightCssStyle = null;
    }

    @Override // com.netease.pris.book.formats.xhtml.PrisXHTMLTagAction
    protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes, String tag) {
        // Outside a paragraph, a span start does nothing: no flush, no style and no class
        // handling.
        if (reader.myInsideParagraph) {
            // Text buffered before the span is flushed with the earlier style, so that it does not
            // take on this span's style.
            flushBuffer(reader);
            String classValue = xmlattributes.getValue("class");
            if (classValue != null && classValue.equals(CLASS_MARK)) {
                // The title attribute supplies the comment text, which is trimmed, so "  note "
                // becomes "note"; a missing title gives an empty comment.
                String commentContent = xmlattributes.getValue(CLASS_TITLE);
                if (commentContent == null) {
                    commentContent = "";
                } else {
                    commentContent = commentContent.trim();
                }
                reader.myParagraph.addComment(commentContent);
                return;
            }
            if (classValue != null && classValue.equals(CLASS_PAGE)) {
                reader.mIsSetImagePage = true;
                return;
            }
            if (classValue != null && classValue.equals(CLASS_PAGE_BREAK)) {
                PrisTextParagraph paragraph = new PrisTextParagraph(null);
                paragraph.setType((byte) 40);
                // The page-break paragraph goes straight into the chapter, while the enclosing
                // paragraph is added only when it ends. The break therefore lands before the
                // enclosing paragraph in chapter order.
                reader.myChapter.addParagraph(paragraph);
                return;
            }
            // The style is looked up under the enclosing paragraph's tag name rather than span, so
            // any tag-based rules that match are those of that tag.
            CssStyle[] dayNightCssStyle = parseAndsetCssStyle(reader, xmlattributes, reader.myInTagName);
            this.mDayCssStyle = dayNightCssStyle[0];
            this.mNightCssStyle = dayNightCssStyle[1];
            // The paragraph's day style (false) and night style (true) are folded into the span's
            // own styles, which keeps the inherited paragraph styling on the span text.
            this.mDayCssStyle = CssStyle.CombineStyles(this.mDayCssStyle, reader.myParagraph.getCssStyle(false));
            this.mNightCssStyle = CssStyle.CombineStyles(this.mNightCssStyle, reader.myParagraph.getCssStyle(true));
        }
    }

    /**
     * Adds the buffered text, if any, to the paragraph with the current span style. Without a span
     * style, as before any styled span or after a mark, page or pagebreak span returned early, it
     * uses the paragraph styles.
     */
    private void flushBuffer(PrisXHTMLReader reader) {
        if (reader.myBuffer.length() > 0) {
            reader.myParagraph.addContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""), this.mDayCssStyle != null ? this.mDayCssStyle : reader.myParagraph.getCssStyle(false), this.mNightCssStyle != null ? this.mNightCssStyle : reader.myParagraph.getCssStyle(true));
            reader.myBuffer.setLength(0);
        }
    }
}
