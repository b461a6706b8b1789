package com.netease.pris.book.formats.oeb;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.core.xml.NEXMLReaderAdapter;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.natives.NEFile;

/**
 * Reads the annotation of a book, the dc:description of its opf, into the book's description.
 */
class OEBAnnotationReader extends NEXMLReaderAdapter {
    private final Book mBook;
    private final StringBuilder mBuffer = new StringBuilder();
    private boolean mInsideDescription;

    OEBAnnotationReader(Book book) {
        mBook = book;
    }

    boolean readAnnotation(NEFile opfFile) {
        return read(opfFile);
    }

    @Override
    public boolean startElementHandler(String tag, NEStringMap attributes) {
        if ("description".equals(tag)) {
            mInsideDescription = true;
        }
        return false;
    }

    @Override
    public boolean endElementHandler(String tag) {
        if (mInsideDescription && "description".equals(tag)) {
            mBook.setDescription(mBuffer.toString().trim());
            return true;
        }
        return "metadata".equals(tag);
    }

    @Override
    public void characterDataHandler(char[] data, int start, int len) {
        if (mInsideDescription) {
            mBuffer.append(data, start, len);
        }
    }
}
