package com.youdao.dict.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.YDDict;
import com.youdao.dict.cache.ByteArrayCacheManager;
import com.youdao.dict.cache.CacheManager;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;

public class NetworkPhotoView extends NetworkImageView {

    private static final String TAG = "NetworkPhotoView";

    static boolean isCacheInited = false;
    static CacheManager<byte[]> cache = CacheManager.EMPTY;
    String percent = " ";
    protected Bitmap bitmap;

    private YDDict.YDDaily daily;
    private Paint defaultPaint;

    /**
     * Opens or creates a database file named "photo" in the app cache directory. If opening
     * throws, the flag stays false so a later call tries again; on success the cache is cleaned up
     * immediately.
     */
    public static void init(Context context) {
        if (!isCacheInited) {
            File dbFile = new File(context.getCacheDir(), "photo");
            SQLiteDatabase database = null;
            try {
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            } catch (Exception e) {
                YLog.e(TAG, e.toString());
                return;
            }
            isCacheInited = true;
            if (database != null) {
                cache = new ByteArrayCacheManager(database, -1L, -1);
                ((ByteArrayCacheManager) cache).cleanUp();
            }
        }
    }

    /**
     * Both cleaning calls do nothing until init has succeeded, so the cast to
     * ByteArrayCacheManager only runs on the cache that init set.
     */
    public static void clean() {
        if (isCacheInited) {
            ((ByteArrayCacheManager) cache).cleanUp();
        }
    }

    public static void forceClean() {
        if (isCacheInited) {
            ((ByteArrayCacheManager) cache).forceClean();
        }
    }

    public NetworkPhotoView(Context context) {
        super(context);
    }

    public NetworkPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected class CachedLoadTask extends NetworkImageView.LoadTask {

        public CachedLoadTask(NetworkImageView view) {
            super(view);
        }

        @Override
        public Bitmap preDoInBackground(String... params) {
            String url = params[0];
            if (url.startsWith("assets://")) {
                try {
                    int hasW = url.indexOf("&w=");
                    InputStream is = getContext().getAssets().open(
                            "index_page/" + url.substring("assets://".length(), hasW > 0 ? hasW : url.length()));
                    try {
                        return BitmapFactory.decodeStream(is);
                    } finally {
                        IOUtils.closeQuietly(is);
                    }
                } catch (Exception e) {
                    // 忽略
                }
            } else {
                // Cache keys are the requested URL including any "&w=" suffix, so each width is
                // cached separately.
                byte[] bytes = cache.get(url);
                if (bytes != null) {
                    try {
                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (Throwable e) {
                        if (e instanceof OutOfMemoryError) {
                            System.gc();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            String url = params[0];
            urlLocks.lock(url);
            try {
                if (isCancelled()) {
                    return null;
                }
                NetworkTasks.GetBytesTask getBytesTask = new NetworkTasks.GetBytesTask(url);
                byte[] bytes = getBytesTask.execute();
                if (bytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        // Bytes are cached only if they decode to a bitmap, so data that cannot be
                        // decoded is never served from the cache.
                        cache.put(url, bytes);
                    }
                    return bitmap;
                } else {
                    return null;
                }
            } catch (Error e) {
                if (e instanceof OutOfMemoryError) {
                    System.gc();
                }
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                urlLocks.unlock(url);
            }
        }
    }

    @Override
    protected LoadTask createLoadTask() {
        return new CachedLoadTask(this);
    }

    public void setDaily(YDDict.YDDaily daily) {
        this.daily = daily;
    }

    @Override
    public void setDrawable(Drawable d, boolean drawableIsPlaceholder) {
        super.setDrawable(d, drawableIsPlaceholder);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (!drawableIsPlaceholder && d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        }
        if (daily != null) {
            daily.bitmap = bitmap;
        }
    }

    @Override
    protected boolean discard() {
        boolean discard = super.discard();
        return discard;
    }

    public void reload() {
        isRecycled = false;
        require();
    }

    /**
     * Cancels any pending load, clears the image, resets imageRetrieve to null and sets
     * isRecycled, so require does nothing until reload clears the flag and loads the same URL
     * again.
     */
    public void recycle() {
        discard();
        setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        imageRetrieve = null;
        isRecycled = true;
    }
}
