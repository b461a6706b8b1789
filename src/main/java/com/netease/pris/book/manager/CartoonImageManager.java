/*
 * Loads page images on a dedicated low-priority decode thread, caches them and hands each result
 * to callbacks that are registered per idref. getCartoonImg answers at once from the cache, or
 * records the callback in mCbs and posts the idref to ParseHandler. ParseHandler decodes the image
 * through doGetImage and parseImage, stores it in mCache and posts the idref and bitmap back to
 * mMainThreadHander. That handler then calls and drops every callback waiting on the idref. mCache
 * is locked on each access because the decode thread and the calling thread both use it.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.cache.CacheManager;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.natives.NEFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CartoonImageManager {
    private final String TAG = "CartoonImageManager";
    private HandlerThread mThread;
    private ParseHandler mParseHandler;
    private CacheManager<String, Bitmap> mCache = new CacheManager<String, Bitmap>();
    private Context mContext;
    /**
     * Pending callbacks keyed by idref; an entry exists only while a request for that idref is
     * outstanding and at least one callback waits on it.
     */
    private Map<String, List<IImageCb>> mCbs = new HashMap<String, List<IImageCb>>();// doc-->bitmap
                                                                                     // callbacks
    private Handler mMainThreadHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mCbs != null && msg.obj != null) {
                Object[] obj = (Object[]) msg.obj;
                String idref = (String) obj[0];
                Bitmap bmp = (Bitmap) obj[1];
                List<IImageCb> cbs = mCbs.get(idref);
                if (cbs != null) {
                    for (int i = 0; i < cbs.size(); i++) {
                        cbs.get(i).onGetImage(idref, bmp);
                    }
                    // Removing the entry means a later request for the same idref registers a
                    // fresh list rather than re-firing these callbacks.
                    mCbs.remove(idref);
                }
            }

        }
    };
    private int mPreViewWidth;
    private int mPreViewHeight;

    public CartoonImageManager(Context context, int preViewWidth, int preViewHeight) {
        mContext = context;
        mPreViewWidth = preViewWidth;
        mPreViewHeight = preViewHeight;

        // Starts the single decode thread; every parse message is handled on it in order, one at a
        // time.
        if (mThread == null) {
            mThread = new HandlerThread("cartoon decode");
            mThread.setPriority(Thread.MIN_PRIORITY);
            mThread.start();
            mParseHandler = new ParseHandler(mThread.getLooper());
        }
    }

    /**
     * Quits the decode looper and drops the cache and waiting callbacks; results already posted to
     * the main handler then find no entry in mCbs and notify nothing.
     */
    public void recycle() {
        Looper l = mThread.getLooper();
        if (l != null) l.quit();
        mThread = null;
        synchronized (mCache) {
            mCache.clear();
        }
        mCbs.clear();

    }

    /**
     * On a cache hit the callback runs synchronously on the caller's thread. On a miss a parse
     * message is queued even when another request for the same idref is pending; ParseHandler
     * rechecks the cache, so the second message does not decode again.
     */
    public void getCartoonImg(String idref, IImageCb cb) {
        if (mCache != null && idref != null) {
            Bitmap bmp;
            synchronized (mCache) {
                bmp = mCache.get(idref);
            }
            if (bmp != null) {
                if (cb != null) cb.onGetImage(idref, bmp);
            } else {
                if (cb != null) {
                    List<IImageCb> iBmCb = mCbs.get(idref);
                    if (iBmCb == null) iBmCb = new LinkedList<IImageCb>();
                    iBmCb.add(cb);
                    mCbs.put(idref, iBmCb);
                }
                // The message code is the idref's hash and the object is the idref itself,
                // matching what cancleGet passes to removeMessages.
                mParseHandler.obtainMessage(idref.hashCode(), idref).sendToTarget();
            }

        }
    }

    /**
     * Removes one callback; the queued parse message is withdrawn only when no callbacks remain
     * for that idref.
     */
    public void cancleGet(String idref, IImageCb cb) {
        if (mCbs != null) {
            List<IImageCb> iBmCb = mCbs.get(idref);
            if (iBmCb != null) {
                iBmCb.remove(cb);
                if (iBmCb.size() == 0) {
                    mCbs.remove(idref);
                    mParseHandler.removeMessages(idref.hashCode(), idref);
                }
            }
        }

    }

    protected Bitmap doGetImage(String idref) {
        return parseImage(idref);
    }

    /**
     * Resolves the image in two ways: first the standalone file at the book's whole path,
     * otherwise an entry inside "<tocPrefix><idref>.prisbookcontainer" whose long name ends with
     * the idref's href. If the container exists but no child matches, the container file itself is
     * passed to decoding.
     */
    protected Bitmap parseImage(String idref) {
        String path = BookModel.Instance().getWholePath(idref);
        NEFile tmpFile = NEFile.createFileByPath(path);
        NEFile processFile = null;
        if (tmpFile.exists()) {
            processFile = tmpFile;
        } else {
            String bookPath = BookModel.Instance().getTocPathPreFix() + idref
                    + ".prisbookcontainer";
            tmpFile = NEFile.createFileByPath(bookPath);
            processFile = tmpFile;
            if (tmpFile.exists()) {
                String pwd = null;
                tmpFile.setPassWord(pwd);
                String href = BookModel.Instance().getHrefByIdref(idref);
                for (Iterator iterator = tmpFile.children().iterator(); iterator.hasNext();) {
                    NEFile childFile = (NEFile) iterator.next();
                    if (childFile.getLongName().endsWith(href)) {
                        processFile = childFile;
                        break;
                    }
                }
            }

        }

        if (processFile == null || !processFile.exists()) return null;
        return getScaleBitmap(processFile);
    }

    /**
     * Prefers the "_small" sibling when one opens. A bounds-only pass reads the size, and then up
     * to three full decodes run, each on a freshly opened stream because the first pass consumed
     * the earlier one.
     */
    private Bitmap getScaleBitmap(NEFile file) {
        Bitmap bmp = null;
        InputStream is = null;
        boolean bUseSmall = true;
        NEFile small = getSmall(file);

        try {
            if (small != null) {
                try {
                    is = small.getInputStream();
                } catch (IOException e) {
                    is = null;
                }
            }

            if (is == null) {
                is = file.getInputStream();
                bUseSmall = false;
            }
            if (is == null) return null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true; // 只解析图片边沿，获取宽高
            bmp = BitmapFactory.decodeStream(is, null, opts);
            is.close();
            is = null;
            opts.inJustDecodeBounds = false;

            // Integer division before the float conversion: a 1500x2000 image in a 720x1280
            // preview gives ws=2, hs=1, so inSampleSize becomes 2. When both ratios are at most 1,
            // inSampleSize stays at its default.
            float ws = opts.outWidth / mPreViewWidth;
            float hs = opts.outHeight / mPreViewHeight;
            if (ws > 1 || hs > 1) opts.inSampleSize = (int) (ws > hs ? ws : hs);
            // RGB_565 uses two bytes per pixel, half of ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            int count = 0;
            int MAX_COUNT = 3;
            // A decode that throws OutOfMemoryError or returns null triggers a GC and a 100 ms
            // pause before the next try.
            while (++count <= MAX_COUNT) {

                if (bUseSmall) is = small.getInputStream();
                else is = file.getInputStream();
                if (is != null) {

                    try {
                        bmp = BitmapFactory.decodeStream(is, null, opts);
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                    }
                    is.close();
                    is = null;
                    if (bmp != null) break;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (is == null) return bmp;
            is.close();
            is = null;
            return bmp;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bmp;

    }

    /**
     * Builds the path with "_small" inserted before the last ".extension", e.g. "/b/p1.jpg"
     * becomes "/b/p1_small.jpg". Returns null when there is no extension or path, or when that
     * file does not exist.
     */
    protected NEFile getSmall(NEFile file) {

        if (file == null) return null;
        String FilePath = file.getPath(), fileExtension = file.getExtension();
        if (fileExtension == null || FilePath == null) return null;
        StringBuilder newPath = new StringBuilder(FilePath);

        int pointIndex = FilePath.lastIndexOf("." + fileExtension);
        NEFile smallFile = null;
        if (pointIndex != -1) {
            newPath.insert(pointIndex, "_small");
            smallFile = NEFile.createFileByPath(newPath.toString());
            if (!smallFile.exists()) smallFile = null;
        }
        return smallFile;
    }

    private final class ParseHandler extends Handler {

        public ParseHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the decode thread. The result is posted back even when it is null, so waiting
         * callbacks always hear about the request, with a null bitmap on failure.
         */
        @Override
        public void handleMessage(Message msg) {
            if (mCache != null) {
                String idref = (String) msg.obj;
                Bitmap bmp;
                synchronized (mCache) {
                    bmp = mCache.get(idref);
                }
                if (bmp == null) {
                    bmp = doGetImage(idref);
                    if (bmp != null) {
                        synchronized (mCache) {
                            mCache.put(idref, bmp);
                        }
                    }
                }
                mMainThreadHander.obtainMessage(1, new Object[] {
                        idref, bmp
                }).sendToTarget();

            }

        }
    }

    /**
     * Receives the idref with its bitmap; the bitmap is null when decoding failed.
     */
    public interface IImageCb {
        public void onGetImage(String idref, Bitmap bmp);
    }
}
