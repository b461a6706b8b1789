/*
 * Downloads a bitmap from a URL on an AsyncTask, caches it in the shared BitmapQueueCache and
 * shows it in this ImageView on the UI thread. setImage handles plain, round and round-cornered
 * images and falls back to a bundled default drawable. The other two loaders scale the image to a
 * pixel width or to a dp size, using the URL plus those dimensions as the cache key. Every path
 * fetches through getBitmap. Each reports the final bitmap's size to an optional Observer before
 * setting the image, which lets a container such as the banner resize itself.
 */
package com.netease.atm.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.atm.sdk.cache.BitmapQueueCache;
import com.netease.atm.sdk.util.ImageUtil;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BasicImageView extends ImageView {

    private Context mContext;
    /**
     * Called on the UI thread, in onPostExecute, just before the bitmap is set; null means no
     * callback.
     */
    private Observer observer;

    public BasicImageView(Context context) {
        super(context);
        mContext = context;
    }

    public BasicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BasicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    public static interface Observer {
        public void onImageSize (int width, int height);
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

  /**
   * Plain load: the cache key is the URL itself, and a default image replaces a failed download.
   */
  public void loadByUrl(String url) {
        setImage(url, false, false);
    }

    /**
     * 加载圆角图片
     * @param url
     */
    public void loadRoundCornerByUrl(String url) {
        // Cached under the URL with a roundCorner suffix, so plain and rounded copies of one URL
        // do not collide.
        setImage(url, false, true);
    }

    /**
     * 加载圆形图片
     * @param url
     */
    public void loadRoundByUrl(String url) {
        // The cache lookup uses the bare URL, so the unrounded bitmap is what is stored and
        // rounding runs again on each call.
        setImage(url, true, false);
    }

    /**
     * Cache key is the URL followed by width= and the pixel width, for example a.png with 1080
     * gives a.pngwidth=1080.
     */
    public void loadByUrl(final String url, final int width) {
        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    // A missing or blank URL yields null, so the view keeps whatever drawable it
                    // already shows.
                    if (params != null && params.length > 0
                            && StringUtil.isNotBlank(params[0])) {
                        String taskId = new StringBuilder(params[0])
                                .append("width=").append(width).toString();
                        Bitmap result = BitmapQueueCache.getInstance()
                                .get(taskId);
                        if (result == null) {
                            result = getBitmap(params[0]);
                            // Scales to the width left after horizontal padding.
                            int w = width - getPaddingLeft() - getPaddingRight();
                            result = ImageUtil.createBitmap(result, w );
                            BitmapQueueCache.getInstance().put(taskId, result);
                        }
                        return result;
                    }
                } catch (Throwable e) {
                    SDKLogger.e(BasicImageView.class,
                            "BasicImageView loadByUrl Exception: " + e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    if (observer != null) {
                        observer.onImageSize(result.getWidth(), result.getHeight());
                    }
                    BasicImageView.this.setImageBitmap(result);
                }
            }
        };
        task.execute(url);

    }

    /**
     * Cache key is the URL, an underscore and the dp sizes cut to whole numbers joined by x: 48.7
     * by 32 dp gives url_48x32. String.valueOf turns a null URL into the text null.
     */
    public void loadByUrl(final String url, final float width_dp, final float height_dp) {
        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    if (params != null && params.length != 0) {
                        String taskId = new StringBuilder(String.valueOf(params[0]))
                                .append("_").append((int) width_dp)
                                .append("x").append((int) height_dp).toString();
                        Bitmap result = BitmapQueueCache.getInstance()
                                .get(taskId);
                        if (result == null) {
                            result = getBitmap(params[0]);
                            result = ImageUtil.createBitmap(mContext, result, width_dp, height_dp);
                            BitmapQueueCache.getInstance().put(taskId, result);
                        }
                        return result;
                    }
                } catch (Throwable e) {
                    SDKLogger.e(BasicImageView.class,
                            "BasicImageView loadByUrl Exception: " + e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    if (observer != null) {
                        observer.onImageSize(result.getWidth(), result.getHeight());
                    }
                    BasicImageView.this.setImageBitmap(result);
                }
                else {
                    // No bitmap means the bundled default image is shown instead.
                    BasicImageView.this.setImageDrawable(getResources().getDrawable(ResourceUtil.getTypeDrawable(mContext, "atm_default_image")));
                }
            }
        };
        task.execute(url);

    }

    /**
     * Returns null for a blank URL or for any caught failure: bad URL, network error,
     * OutOfMemoryError or data that cannot be decoded.
     */
    private Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        if (StringUtil.isNotBlank(url)) {
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                // Only the part after the last slash is encoded, and only the characters a URL
                // cannot hold: scheme, host, directories, query and escapes stay as given.
                // Example: ".../img/a b.png?w=1" becomes ".../img/a%20b.png?w=1".
                int index = url.lastIndexOf("/");
                String domain = url.substring(0, index + 1);
                String fileName = url.substring(index + 1);
                StringBuilder builder = new StringBuilder();
                builder.append(domain).append(
                        Uri.encode(fileName, "%?=&+,;:@$#"));
                URL imageUrl = new URL(builder.toString());
                conn = (HttpURLConnection) imageUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                // decodeStream returns null for data it cannot decode, and that null is returned
                // as is.
                bitmap = BitmapFactory.decodeStream(is);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                // Asks the runtime to collect garbage after an out-of-memory error; the method
                // still returns null.
                System.gc();
                System.gc();
                SDKLogger.e(BasicImageView.class,
                        "BasicImageView OutOfMemoryError", oom);
            } catch (MalformedURLException murl) {
                SDKLogger.e(BasicImageView.class, "url error =" + url, murl);
            } catch (Exception e) {
                SDKLogger.e(BasicImageView.class,
                        "BasicImageView error " + e.getMessage(), e);
            }
            finally {
                // Runs on every path, so the stream is closed and the connection released even
                // after a failure.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

        return bitmap;
    }
    
    /**
     * Shared by the three single-argument loaders: isRCorner changes the cache key and rounds the
     * corners, while isRound rounds the whole image after loading and is never cached.
     */
    private void setImage(final String url, final boolean isRound, final boolean isRCorner) {
        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bmp = null;
                try {
                    if (params != null && params.length > 0
                            && StringUtil.isNotBlank(params[0])) {
                        String taskId = isRCorner ? new StringBuilder(params[0])
                                .append("roundCorner").toString() : params[0];
                        bmp = BitmapQueueCache.getInstance().get(taskId);
                        if (bmp == null) {
                            bmp = getBitmap(params[0]);
                            // Corners are rounded only on a real download, so a null result is not
                            // passed to the rounding helper.
                            bmp = (bmp != null && isRCorner) ? ImageUtil
                                    .getRoundCornerBitmap(bmp) : bmp;
                            BitmapQueueCache.getInstance().put(taskId, bmp);
                        }
                    }
                    // The default image is decoded fresh each time and not cached; it is rounded
                    // when corners are asked for.
                    if (bmp == null) {
                        bmp = BitmapFactory.decodeResource(
                                getResources(),
                                ResourceUtil.getTypeDrawable(mContext,
                                        "atm_default_image"));
                        bmp = isRCorner ? ImageUtil.getRoundCornerBitmap(bmp)
                                : bmp;
                    }
                    // Round cropping applies to cached, downloaded and default bitmaps alike.
                    bmp = isRound ? ImageUtil.getRoundBitmap(bmp) : bmp;
                } catch (Throwable e) {
                    SDKLogger.e(BasicImageView.class,
                            "BasicImageView loadByUrl Exception: " + e.getMessage(), e);
                }
                // Null only when an exception was caught above, which onPostExecute then covers
                // with the default image.
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    if (observer != null) {
                        observer.onImageSize(result.getWidth(), result.getHeight());
                    }
                    BasicImageView.this.setImageBitmap(result);
                }
                else {
                    BasicImageView.this.setImageDrawable(getResources().getDrawable(ResourceUtil.getTypeDrawable(mContext, "atm_default_image")));
                }
            }
        };
        task.execute(url);

    }

}
