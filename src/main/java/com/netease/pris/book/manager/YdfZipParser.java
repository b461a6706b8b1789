/*
 * Chooses the real parser for a container file. getRealParser opens the path as a cached NEFile
 * with the given password and lists its entries. It returns the registered parser for the first
 * non-directory entry whose extension is known. The other overrides read nothing: iniBook returns
 * false, and the chapter and image methods return null.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.natives.NEFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YdfZipParser extends ParserBase {

    /**
     * Constructor of YdfZipParser.
     */
    public YdfZipParser() {
    }
    
    private static final String TAG = "YdfZipParser";

    /**
     * Each extension maps to one instance created in the static block. Every getRealParser call
     * for that extension hands out the same object.
     */
    private static final Map<String, IParser> sFormatParsers = new HashMap<String, IParser>();
    static {
        sFormatParsers.put("epub", new EpubParser());
        sFormatParsers.put("doc", new DocParser());
        sFormatParsers.put("xhtml", new XhtmlParser());
        sFormatParsers.put("txt", new TxtParser());
        sFormatParsers.put("html", new HtmlParser());
        sFormatParsers.put("umd", new UmdParser());
    }
    
    public IParser getRealParser(String path, String key) {
        IParser ret = null;
        NEFile file = NEFile.createFileByPath(path);
        // Caching and the password are set before children() lists the entries.
        file.setCached(true);
        file.setPassWord(key);
        List<NEFile> children = file.children();
        for (NEFile child : children) {
            if (!child.isDirectory()) {
                String name = child.getShortName();
                int pos = name.lastIndexOf(".");
                // Accepts only names with a dot that is neither first nor last. "a.txt" gives
                // "txt"; ".txt" and "a." are skipped. The lookup is case-sensitive, so "A.TXT"
                // finds nothing.
                if (pos > 0 && pos < name.length() - 1) {
                    String postfix = name.substring(pos + 1);
                    if (sFormatParsers.containsKey(postfix)) {
                        ret = sFormatParsers.get(postfix);
                        break;
                    }
                }
            }
        }
        // Null when no entry has a registered extension, including when there are no entries.
        return ret;
    }

    @Override
    protected boolean iniBook() {
        return false;
    }

    @Override
    public boolean canAcceptType(MimeType type, MimeType origType, String extType) {
        // Only the detected type is checked, unlike XhtmlParser, which also accepts origType.
        return type.equals(MimeType.APP_YDFZIP);
    }

    @Override
    public int getChapterType() {
        return 1;
    }

    @Override
    public void closeBook() {
    }

    @Override
    public TextChapter getChapter(NavPoint p) {
        return null;
    }

    @Override
    public PrisTextChapter getCopyOfTextChapter(NavPoint p) {
        return null;
    }

    @Override
    public Bitmap getImage(String path, float cutWidth, float cutHeight, BitmapFactory.Options options) {
        return null;
    }

    @Override
    public Book getBookInfo() {
        return mBook;
    }

    @Override
    public List<NavPoint> getSpine() {
        return mBook.getSpine();
    }

    @Override
    public List<NavPoint> getToc() {
        return mBook.getToc();
    }

    @Override
    public Bitmap getOriginalImage(String originalUri) {
        return null;
    }
}
