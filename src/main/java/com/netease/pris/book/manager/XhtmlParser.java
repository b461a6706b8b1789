/*
 * Treats one XHTML file as a whole book and decodes its images. iniBook builds a Book whose only
 * spine entry points at mPath with mId as its chapter id. getChapter reads a file through
 * XHTMLReader. The two image methods open a path through NEFile and decode it with BitmapFactory.
 * They retry up to three times, but only after an OutOfMemoryError.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.pris.book.formats.xhtml.XHTMLReader;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.natives.NEFile;

import java.io.InputStream;
import java.util.List;

public class XhtmlParser extends ParserBase {

    public XhtmlParser() {
    }

    private static final String TAG = "XhtmlParser";

    @Override
    protected boolean iniBook() {
        mBook = new Book();

        NavPoint point = new NavPoint(0, 0);
        point.ChapterId = mId;
        point.ContentHRef = mPath;

        // This single spine entry is the whole book, so readers see exactly one chapter.
        mBook.addSpine(point);

        return true;
    }

    @Override
    public boolean canAcceptType(MimeType type, MimeType origType, String extType) {
        // Either the detected or the original type may be XHTML; extType is not consulted.
        return type.equals(MimeType.TEXT_XHTML) || origType.equals(MimeType.TEXT_XHTML);
    }

    @Override
    public void closeBook() {
        mPath = null;
        mBook = null;
    }

    @Override
    public int getChapterType() {
        return 0;
    }

    @Override
    public TextChapter getChapter(NavPoint p) {
        // Uses only p.ContentHRef and a fresh XHTMLReader per call, so it does not depend on
        // iniBook having run.
        NEFile zf = NEFile.createFileByPath(p.ContentHRef);
        XHTMLReader reader = new XHTMLReader();
        return reader.readFile(zf);
    }

    @Override
    public PrisTextChapter getCopyOfTextChapter(NavPoint p) {
        return null;
    }

    @Override
    public Bitmap getImage(String path, float cutWidth, float cutHeight, BitmapFactory.Options options) {
        InputStream in = null;
        Bitmap bitmap = null;
        int tries = 0;
        // A success or any non-memory exception breaks the loop, so only out-of-memory failures
        // get a second or third attempt.
        while (tries < 3) {
            tries = tries + 1;
            try {
                NEFile sis = NEFile.createFileByPath(path);
                // A bounds-only request just fills options.outWidth and outHeight; bitmap stays
                // null.
                if (options.inJustDecodeBounds) {
                    in = sis.getInputStream();
                    BitmapFactory.decodeStream(in, null, options);

                    in.close();

                } else {
                    // Measures first, then decodes once with a sample size. The caller's options
                    // are left with inSampleSize set and inJustDecodeBounds false.
                    options.inJustDecodeBounds = true;
                    in = sis.getInputStream();
                    BitmapFactory.decodeStream(in, null, options);
                    in.close();

                    // 计算缩放比例.
                    float scaleWidth = options.outWidth / cutWidth;
                    float scaleHeight = options.outHeight / cutHeight;
                    // Uses the larger ratio so both sides fit the cut box. For example, 1200x800
                    // into 400x400 gives ratios 3 and 2, so inSampleSize is 3.
                    float factor = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                    options.inSampleSize = Math.round(factor);
                    // A factor under 0.5 rounds to 0. Clamping to 1 decodes images smaller than
                    // the box at full size.
                    if (options.inSampleSize < 1) {
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;

                    in = sis.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                }
                in = null;
                break;
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "loadBitmap load bitmap oom error = " + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                // The cancel flag set by requestCancelDecode is cleared again, so the next attempt
                // with the same options is not cancelled.
                options.requestCancelDecode();
                options.mCancel = false;
                // Runs a collection and waits 100 ms to give memory a chance to free up before the
                // next try.
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e3) {
                Log.e(TAG, "loadBitmap load bitmap error = " + e3.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
            } finally {
                // Closes a stream an exception left open; errors from close are ignored.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e2) {
                }
            }
        }

        // Null after three memory failures, any other error, or a bounds-only request.
        return bitmap;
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

    /**
     * Same retry pattern as getImage, but it decodes at full size with no options.
     */
    @Override
    public Bitmap getOriginalImage(String originalUri) {
        InputStream in = null;
        Bitmap bitmap = null;
        int tries = 0;
        while (tries < 3) {
            tries = tries + 1;
            try {
                NEFile sis = NEFile.createFileByPath(originalUri);
                in = sis.getInputStream();
                bitmap = BitmapFactory.decodeStream(in, null, null);
                in.close();

                in = null;
                break;
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "get original bitmap oom error = " + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e3) {
                Log.e(TAG, "get original bitmap error = " + e3.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
        return bitmap;
    }
}
