package com.netease.pris.book.formats.oeb;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.core.xml.NEXMLReaderAdapter;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.natives.NEFile;

/**
 * Reads the dublin core metadata of an opf (title, creators, subjects, publisher, language) and
 * the id of its cover image (meta name="cover") into the book.
 */
class OEBMetaInfoReader extends NEXMLReaderAdapter {
    private final Book mBook;
    private final StringBuilder mBuffer = new StringBuilder();
    private boolean mInsideMetadata;

    OEBMetaInfoReader(Book book) {
        mBook = book;
    }

    boolean readMetaInfo(NEFile opfFile) {
        return read(opfFile);
    }

    @Override
    public boolean startElementHandler(String tag, NEStringMap attributes) {
        if ("metadata".equals(tag)) {
            mInsideMetadata = true;
        } else if (mInsideMetadata && "meta".equals(tag) && "cover".equals(attributes.getValue("name"))) {
            mBook.setMetaCover(attributes.getValue("content"));
        }
        mBuffer.setLength(0);
        return false;
    }

    @Override
    public boolean endElementHandler(String tag) {
        if ("metadata".equals(tag)) {
            return true;
        }
        if (!mInsideMetadata) {
            return false;
        }
        String value = mBuffer.toString().trim();
        mBuffer.setLength(0);
        if (value.length() == 0) {
            return false;
        }
        if ("title".equals(tag)) {
            if (mBook.getTitle() == null || mBook.getTitle().length() == 0) {
                mBook.setTitle(value);
            }
        } else if ("creator".equals(tag)) {
            mBook.addAuthor(value);
        } else if ("subject".equals(tag)) {
            mBook.addTag(value);
        } else if ("publisher".equals(tag)) {
            mBook.setPublisher(value);
        } else if ("language".equals(tag)) {
            mBook.setLanguage(value);
        }
        return false;
    }

    @Override
    public void characterDataHandler(char[] data, int start, int len) {
        if (mInsideMetadata) {
            mBuffer.append(data, start, len);
        }
    }
}
