/*
 * Displays an image fetched from a URL, with placeholder drawables while empty or after a failure.
 * setImage records the URL and calls require, which starts a LoadTask only when the view is
 * attached (or requireBeforeAttach is set) and no load has started. Detaching or hiding calls
 * discard, which cancels an unfinished load so the next attach or visibility change starts it
 * again. The task downloads bytes under a per-URL lock, decodes them and scales them to the view's
 * size. onPostExecute applies the result only if that task is still the view's current one. The
 * imageRetrieve flag is the state these steps share.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.R;
import com.youdao.dict.cache.utils.DefaultLockManager;
import com.youdao.dict.cache.utils.LockManager;
import com.youdao.dict.common.utils.ImageTask;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

public class NetworkImageView extends AppCompatImageView {

    /**
     * Shared by every instance and subclass task; a lock keyed by the URL string is held for the
     * whole fetch and always released in the finally block.
     */
    static final LockManager<String> urlLocks = new DefaultLockManager<String>(10);
    /**
     * Read from the first attribute of the NetworkImageView styleable; when true, require starts
     * loading even before the view is attached to a window.
     */
    public boolean requireBeforeAttach;
    /** when need to append options such as size on url, use this */
    boolean appendWidthLimit;
    /** 当前显示的是否是placeholder */
    protected boolean currentPlaceholder;
    protected ScaleType savedScaleType;
    /** 是否保存了scaleType */
    protected boolean hasSavedScaleType;
    protected boolean attached;
    /**
     * Three states: null means no load has started or the last one failed, so require may start
     * one; FALSE means a load is in flight; TRUE means an image is shown.
     */
    protected Boolean imageRetrieve;
    protected String url;
    /**
     * The only task whose result onPostExecute will apply; it is cleared when that result arrives
     * or when discard cancels it.
     */
    private LoadTask currentTask;
    /**
     * Drawable resource ids for the loading, failed and no-URL states; 0 means show nothing rather
     * than a placeholder.
     */
    public int placeholderLoading;
    public int placeholderError;
    public int placeholderEmpty;
    public boolean isRecycled;
    public boolean filterBitmap;
    ImageLoadListener loadListener = null;

    public interface ImageLoadListener {
        void loadFailed();
        void loadFinish();
        void loadSameUrl();
    }

    protected static class LoadTask extends ImageTask<String, Void, Bitmap> {
        NetworkTasks.GetBytesTask getBytesTask;
        WeakReference<NetworkImageView> parent;

        public LoadTask(NetworkImageView view) {
            parent = new WeakReference<NetworkImageView>(view);
        }

        @Override
        public Bitmap doInBackground(String... params) {
            String url = params[0];
            // The lock is taken before the cancel check, so a task cancelled while it waited on
            // the lock returns at once without fetching.
            urlLocks.lock(url);
            try {
                if (isCancelled()) {
                    return null;
                }
                getBytesTask = new NetworkTasks.GetBytesTask(url);
                byte[] bytes = getBytesTask.execute();
                if (bytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    NetworkImageView nv = parent.get();
                    int w = nv.getWidth();
                    int h = nv.getHeight();
                    // Scaling only happens once the view has been laid out; before layout the
                    // width and height are 0 and the decoded size is kept.
                    if (w > 0 && h > 0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, nv.filterBitmap);
                    }
                    return bitmap;
                } else {
                    return null;
                }
            } catch (Error e) {
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                urlLocks.unlock(url);
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (getBytesTask != null) {
                getBytesTask.cancel();
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            NetworkImageView imageView = parent.get();
            if (imageView == null) {
                return;
            }

            // 这里需要检测一下 imageRetrieve 标志。
            // 当连续快速的切换图片的时候，切换滚动的时候（有可能在异步任务中）
            // 最新的图片已经加载出来，针对该控件的视图正在变动中。
            // 这样当异步任务OnPostExecute的时候，之前加载出来的图片
            // 就会把新图片覆盖掉
            if (!Boolean.FALSE.equals(imageView.imageRetrieve) || this != imageView.currentTask) {
                return;
            }

            if (bitmap == null) {
                imageView.setDrawable(imageView.placeholderError != 0 ? imageView.getResources().getDrawable(
                        imageView.placeholderError) : null, true);
                if (imageView.loadListener != null) {
                    imageView.loadListener.loadFailed();
                }
                // Resetting to null rather than TRUE lets the next require, for example after a
                // visibility change, try the same URL again.
                imageView.imageRetrieve = null;
            } else {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                bitmapDrawable.setFilterBitmap(imageView.filterBitmap);

                imageView.setDrawable(bitmapDrawable, false);
                if (imageView.loadListener != null) {
                    imageView.loadListener.loadFinish();
                }
                imageView.imageRetrieve = true;
            }
            imageView.currentTask = null;
        }
    }

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkImageView);
        requireBeforeAttach = a.getBoolean(0, false);
        a.recycle();
    }

    protected LoadTask createLoadTask() {
        return new LoadTask(this);
    }

    public String currentUrl() {
        return url;
    }

    public void setLocalBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        url = "local_bitmap";
        imageRetrieve = true;
    }

    /**
     * When switching from a real image to a placeholder, the current scale type is saved once and
     * CENTER_INSIDE is used; switching back restores the saved type. Animated placeholders are
     * started here.
     */
    public void setDrawable(Drawable d, boolean drawableIsPlaceholder) {
        if (currentPlaceholder != drawableIsPlaceholder) {
            if (drawableIsPlaceholder) {
                if (!hasSavedScaleType) {
                    savedScaleType = getScaleType();
                    hasSavedScaleType = true;
                }
                setScaleType(ScaleType.CENTER_INSIDE);
            } else if (hasSavedScaleType) {
                setScaleType(savedScaleType);
            }
        }
        currentPlaceholder = drawableIsPlaceholder;
        setImageDrawable(d);
        if (drawableIsPlaceholder && d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }

    /**
     * Returns true only if it set the empty placeholder or started a task. It returns false when
     * recycled, when not attached and requireBeforeAttach is off, or when a load is already
     * pending or done.
     */
    protected boolean require() {
        boolean required = false;
        if (isRecycled) {
            return false;
        }
        if (attached || requireBeforeAttach) {
            if (url == null) {
                setDrawable(placeholderEmpty == 0 ? null : getResources().getDrawable(
                        placeholderEmpty), true);
                required = true;
            } else if (url != null && imageRetrieve == null) {
                currentTask = createLoadTask();
                currentTask
                        .execute(url + (appendWidthLimit ? "&w=" + getMeasuredWidth() : ""));
                required = true;
                imageRetrieve = false;
            }

        }
        return required;
    }

    /**
     * Only acts while a load is in flight (FALSE); setting imageRetrieve back to null is what
     * makes a later require start the load again.
     */
    protected boolean discard() {
        boolean discard = false;
        if (url != null && Boolean.FALSE.equals(imageRetrieve)) {
            if (currentTask != null) {
                currentTask.cancel(true);
                currentTask = null;
            }
            imageRetrieve = null;
            discard = true;
        }
        return discard;
    }

    public String getImageUrl() {
        return url;
    }

    public void setImage(String url, ImageLoadListener listener, boolean appendWidthLimit) {
        // An empty string is treated as null, so it also shows the empty placeholder.
        if (url != null && url.length() == 0) {
            url = null;
        }
        if (url == null && this.url == null) {
            return;
        }
        loadListener = listener;

        // Repeating the current URL keeps the image and any pending load and only reports
        // loadSameUrl. The new listener is still stored.
        if (url != null && url.equals(getImageUrl())) {
            if (loadListener != null) {
                loadListener.loadSameUrl();
            }
            return;
        }
        // Cancels any pending load for the old URL before the state is reset, so its result cannot
        // be applied to the new URL.
        discard();
        imageRetrieve = null;
        this.url = url;
        this.appendWidthLimit = appendWidthLimit;
        require();
        if (null == imageRetrieve) {
        }
    }

    public void setImage(String url, final ImageLoadListener listener) {
        try {
            URI uri = new URI(url == null ? "" : url);
            boolean appendWidthLimit = false;
            // Authorities starting with "oimage" get the width suffix; if the URL cannot be
            // parsed, the listener gets loadFailed and the view is left unchanged.
            if (uri.getAuthority() != null && uri.getAuthority().startsWith("oimage")) {
                appendWidthLimit = true;
            }
            setImage(url, listener, appendWidthLimit);
        } catch (URISyntaxException e) {
            if (listener != null) {
                listener.loadFailed();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        require();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        discard();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window is handled like a detach and showing it like an attach, so loading
        // pauses and resumes with visibility.
        if (visibility == VISIBLE) {
            attached = true;
            require();
        } else {
            attached = false;
            discard();
        }
    }
}
