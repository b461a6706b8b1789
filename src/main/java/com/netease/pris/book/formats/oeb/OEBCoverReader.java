package com.netease.pris.book.formats.oeb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.core.xml.NEXMLReaderAdapter;
import com.netease.pris.book.formats.util.MiscUtil;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.natives.NEFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the cover image of an opf, the manifest item the metadata names as cover (or an item
 * with id "cover-image" or "cover" that is an image), and keeps it as the book's cover bitmap.
 */
class OEBCoverReader extends NEXMLReaderAdapter {
    private final Book mBook;
    private String mCoverHref;

    OEBCoverReader(Book book) {
        mBook = book;
    }

    boolean readCover(NEFile opfFile) {
        if (!read(opfFile) || mCoverHref == null) {
            return false;
        }
        NEFile imgFile = NEFile.createFileByPath(MiscUtil.htmlDirectoryPrefix(opfFile) + mCoverHref);
        InputStream in = null;
        try {
            in = imgFile.getInputStream();
            Bitmap cover = BitmapFactory.decodeStream(in);
            mBook.setCoverBitmap(cover);
            return cover != null;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public boolean startElementHandler(String tag, NEStringMap attributes) {
        if ("item".equals(tag)) {
            String id = attributes.getValue("id");
            String type = attributes.getValue("media-type");
            if (id == null || type == null || !type.startsWith("image/")) {
                return false;
            }
            if (id.equals(mBook.getMetaCover())) {
                mCoverHref = MiscUtil.decodeHtmlReference(attributes.getValue("href"));
                return true;
            }
            if (mCoverHref == null && ("cover-image".equals(id) || "cover".equals(id))) {
                mCoverHref = MiscUtil.decodeHtmlReference(attributes.getValue("href"));
            }
        }
        return false;
    }
}
