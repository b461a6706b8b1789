/*
 * Parser for books whose chapters are single images, built on ParserBase. iniBook opens the book
 * through OEBReader, using an unfolded hidden directory when one exists beside the file. Each
 * chapter becomes one TextParagraph that holds the image's path. getImage and getOriginalImage
 * decode those paths and retry after OutOfMemoryError. Navigation by index or id runs entirely
 * over the table of contents, which serves as the reading order.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.pris.book.formats.oeb.OEBReader;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class CartoonParser extends ParserBase {
    private static final String TAG = "CartoonParser";

    @Override
    public TextChapter getChapter(NavPoint navPoint) {
        TextChapter tc = null;
        try {
            String href = navPoint.ContentHRef;
            int hash = href.indexOf('#');
            if (hash != -1) {
                href = href.substring(0, hash);
            }
            String path = this.mBook.getTocPathPreFix() + href;
            NEFile file = NEFile.createFileByPath(path);
            boolean bHasFile = false;
            if (!file.exists()) {
                String bookPath = BookModel.Instance().getTocPathPreFix() + navPoint.ChapterId
                        + ".prisbookcontainer";
                NEFile tmpFile = NEFile.createFileByPath(bookPath);
                if (tmpFile.exists()) {
                    String pwd = null;
                    tmpFile.setPassWord(pwd);
                    for (Iterator iterator = tmpFile.children().iterator(); iterator.hasNext();) {
                        NEFile childFile = (NEFile) iterator.next();
                        if (childFile.getLongName().endsWith(href)) {
                            bHasFile = true;
                            file = childFile;
                            break;
                        }
                    }
                }
            } else {
                bHasFile = true;
            }

            if (bHasFile) {
                // Opening and closing a stream confirms the file can be read before the chapter is
                // built.
                InputStream is = file.getInputStream();
                is.close();
                tc = new TextChapter();
                TextParagraph tp = new TextParagraph(null);
                tp.setImageHref(file.getPath());
                tc.addParagraph(tp);
            }
        } catch (Exception e) {
            Log.e(TAG, "getChapter error : " + e.getMessage());
        }

        return tc;
    }

    @Override
    public PrisTextChapter getCopyOfTextChapter(NavPoint navPoint) {
        return null;
    }

    @Override
    public Bitmap getImage(String path, float fitScreenRatio, float maxMagnification,
            BitmapFactory.Options options) {
        Bitmap bmp = null;
        int count = 0, MAX_COUNT = 3;
        InputStream is = null;
        while (++count <= MAX_COUNT) {
            try {
                NEFile file = NEFile.createFileByPath(path);
                if (options.inJustDecodeBounds) {
                    is = file.getInputStream();
                    BitmapFactory.decodeStream(is, null, options); // decode
                                                           // bounds
                    is.close();
                } else {
                    is = file.getInputStream();
                    bmp = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                }
                is = null;
                break;
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "loadBitmap load bitmap oom error = " + oom.getMessage());
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                // Cancelling and then clearing mCancel resets the shared options, so the next
                // attempt does not start in a cancelled state.
                options.requestCancelDecode();
                options.mCancel = false;
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e(TAG, "loadBitmap load bitmap error = " + e.getMessage());
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                break;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {

                    }
                }
            }
        }
        return bmp;
    }

    @Override
    public Book getBookInfo() {
        return this.mBook;
    }

    @Override
    public List<NavPoint> getSpine() {
        return this.mBook.getSpine();
    }

    @Override
    public List<NavPoint> getToc() {
        return this.mBook.getToc();
    }

    @Override
    protected boolean iniBook() {
        String realPath = mPath;
        int pointIndex = realPath.lastIndexOf('.');
        if (pointIndex != -1) realPath = realPath.substring(0, pointIndex);
        String bookPath = FileUtils.doChangeDirectoryHide(realPath);
        File companDir = new File(bookPath);
        if (!companDir.exists()) {
            bookPath = mPath;
        } else {
            BookModel.Instance().setUnfoldBookPath(bookPath);
        }
        mPath = bookPath;
        this.mId = BookModel.Instance().getBookId();
        OEBReader reader = new OEBReader();
        this.mBook = reader.read(bookPath, mPassWord, true);
        return true;
    }

    @Override
    public NavPoint getSpineNavPoint(int pageIndex) {
        List<NavPoint> toc = this.mBook.getToc();
        if (toc == null || pageIndex < 0 || pageIndex >= toc.size()) return null;
        return toc.get(pageIndex);
    }

    @Override
    public NavPoint getSpineNavPoint(String id) {
        List<NavPoint> toc = this.mBook.getToc();
        if (toc == null) return null;
        for (NavPoint iterator : toc) {
            if (iterator.ChapterId.equalsIgnoreCase(id))
                return iterator;
        }
        return null;
    }

    @Override
    public NavPoint getTocNavPointBySpine(NavPoint navPoint, Object... params) {
        return navPoint;
    }

    @Override
    public NavPoint getSpineNavPointByToc(NavPoint navPoint) {
        return navPoint;
    }

    @Override
    public boolean canAcceptType(MimeType mainType, MimeType subType, String extType) {
        return mainType.equals(MimeType.APP_PRISMAG)
                && extType.equalsIgnoreCase(BookExtType.EXT_TYPE_SUBSCRIBE);
    }

    @Override
    public void closeBook() {
        if (this.mPath != null) {
            OEBReader.close(this.mPath);
            this.mPath = null;
        }
        this.mBook = null;
    }

    @Override
    public Bitmap getOriginalImage(String path) {
        Bitmap bitmap = null;
        InputStream is = null;
        int count = 0, MAX_COUNT = 3;
        while (++count <= MAX_COUNT) {
            try {
                NEFile file = NEFile.createFileByPath(path);
                is = file.getInputStream();
                bitmap = BitmapFactory.decodeStream(is, null, null);
                is.close();
                is = null;
                break;
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "get original bitmap oom error = " + oom.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e(TAG, "get original bitmap error = " + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    public NavPoint getPreSpineNavPoint(int pageIndex) {
        List<NavPoint> toc = this.mBook.getToc();
        if (toc == null || pageIndex <= 0 || pageIndex >= toc.size()) return null;
        return toc.get(pageIndex - 1);
    }

    @Override
    public NavPoint getNextSpineNavPoint(int pageIndex) {
        List<NavPoint> toc = this.mBook.getToc();
        if (toc == null || pageIndex < 0 || pageIndex >= toc.size() - 1) return null;
        return toc.get(pageIndex + 1);
    }

    @Override
    public int getChapterSize() {
        return mBook.getToc() != null ? mBook.getToc().size() : 0;
    }
}
