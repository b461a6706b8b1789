package com.netease.pris.book.formats.html;

import com.netease.pris.book.formats.xhtml.XHTMLReader;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.TextChapter;

/**
 * Reads one html file of a book into a chapter, through the xhtml reader (which tolerates the
 * entities and loose markup of html).
 */
public class HtmlReader {
    private final Book mBook;
    private final String mPath;

    public HtmlReader(Book book, String path) {
        mBook = book;
        mPath = path;
    }

    /**
     * The chapter, or null when the file cannot be read.
     */
    public TextChapter readBook() {
        return new XHTMLReader().readFile(mPath);
    }
}
