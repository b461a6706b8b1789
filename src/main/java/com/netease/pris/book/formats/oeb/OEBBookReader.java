package com.netease.pris.book.formats.oeb;

import com.netease.pris.book.core.filesystem.NEArchiveEntryFile;
import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.core.xml.NEXMLReaderAdapter;
import com.netease.pris.book.formats.util.MiscUtil;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.natives.NEFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the manifest and spine of an opf into the book's spine (hrefs relative to the opf's
 * directory, the file prefix) and the navPoints of its ncx into the book's toc (hrefs relative
 * to the ncx's directory, the toc path prefix).
 */
class OEBBookReader extends NEXMLReaderAdapter {
    private final Book mBook;
    private final HashMap<String, String> mManifest = new HashMap<String, String>();
    private final List<String> mSpineIds = new ArrayList<String>();
    private String mTocId;

    OEBBookReader(Book book) {
        mBook = book;
    }

    /**
     * The path of the book's ncx, or null when the opf names none.
     */
    String readTOCPath(NEFile opfFile) {
        if (!read(opfFile) || mTocId == null || mManifest.get(mTocId) == null) {
            return null;
        }
        return NEArchiveEntryFile.normalizeEntryName(MiscUtil.htmlDirectoryPrefix(opfFile) + mManifest.get(mTocId));
    }

    boolean readBook(NEFile opfFile) {
        String tocPath = readTOCPath(opfFile);
        if (mSpineIds.isEmpty()) {
            return false;
        }
        mBook.setFilePreFix(MiscUtil.htmlDirectoryPrefix(opfFile));
        int order = 0;
        for (String id : mSpineIds) {
            String href = mManifest.get(id);
            if (href != null) {
                NavPoint point = new NavPoint(order++, 1);
                point.ContentHRef = href;
                mBook.addSpine(point);
            }
        }
        if (tocPath != null) {
            NEFile tocFile = NEFile.createFileByPath(tocPath);
            mBook.setTocPath(tocPath);
            mBook.setTocPathPreFix(MiscUtil.htmlDirectoryPrefix(tocFile));
            new NCXReader(mBook).read(tocFile);
        }
        return true;
    }

    @Override
    public boolean startElementHandler(String tag, NEStringMap attributes) {
        if ("item".equals(tag)) {
            String id = attributes.getValue("id");
            String href = attributes.getValue("href");
            if (id != null && href != null) {
                mManifest.put(id, MiscUtil.decodeHtmlReference(href));
            }
        } else if ("spine".equals(tag)) {
            mTocId = attributes.getValue("toc");
        } else if ("itemref".equals(tag)) {
            String idref = attributes.getValue("idref");
            if (idref != null) {
                mSpineIds.add(idref);
            }
        }
        return false;
    }

    @Override
    public boolean endElementHandler(String tag) {
        return "spine".equals(tag);
    }

    /**
     * The navMap of an ncx: each navPoint's label and content src, its depth as level.
     */
    private static class NCXReader extends NEXMLReaderAdapter {
        private final Book mBook;
        private final List<NavPoint> mStack = new ArrayList<NavPoint>();
        private final StringBuilder mText = new StringBuilder();
        private boolean mInsideText;
        private int mOrder;

        NCXReader(Book book) {
            mBook = book;
        }

        @Override
        public boolean startElementHandler(String tag, NEStringMap attributes) {
            if ("navPoint".equals(tag)) {
                NavPoint point = new NavPoint(mOrder++, mStack.size() + 1);
                mStack.add(point);
                mBook.addToc(point);
            } else if ("text".equals(tag) && !mStack.isEmpty()) {
                mInsideText = true;
                mText.setLength(0);
            } else if ("content".equals(tag) && !mStack.isEmpty()) {
                String src = attributes.getValue("src");
                if (src != null) {
                    mStack.get(mStack.size() - 1).ContentHRef = MiscUtil.decodeHtmlReference(src);
                }
            }
            return false;
        }

        @Override
        public boolean endElementHandler(String tag) {
            if ("text".equals(tag) && mInsideText) {
                mInsideText = false;
                NavPoint point = mStack.get(mStack.size() - 1);
                if (point.Text.length() == 0) {
                    point.Text = mText.toString().trim();
                }
            } else if ("navPoint".equals(tag) && !mStack.isEmpty()) {
                mStack.remove(mStack.size() - 1);
            }
            return false;
        }

        @Override
        public void characterDataHandler(char[] data, int start, int len) {
            if (mInsideText) {
                mText.append(data, start, len);
            }
        }
    }
}
