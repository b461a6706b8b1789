/*
 * Extends NetworkImageView to fade in newly arrived bitmaps, rewrite URLs for one image host, and
 * let callers drop a bitmap and fetch it again later. setImageUrl stores the rewritten URL and
 * checks YDImageCache to decide whether the next bitmap should fade in, then delegates.
 * setImageBitmap applies finalScaleType and runs a 300 ms alpha fade when that flag is set.
 * releaseBitmap clears the image and marks it released, so that reloadBitmapIfNecessary can
 * request the stored URL again.
 */
package com.youdao.mdict.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.youdao.dict.R;
import com.youdao.mdict.imageloader.YDImageCache;
import com.youdao.ydvolley.toolbox.ImageLoader;
import com.youdao.ydvolley.toolbox.NetworkImageView;

public class YDNetworkImageView extends NetworkImageView {

    /**
     * Set by each setImageUrl call: true on a cache miss, false on a hit.
     */
    private boolean needAnimation;
    private int mImageResource;
    private int mErrorImage;
    private final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
    private String mCurrentUrl;
    /**
     * Last bitmap passed to setImageBitmap, which getImageBitmapClone copies; it is null after
     * releaseBitmap.
     */
    private Bitmap bitmap;
    private boolean bitmapIsReleased = false;

    /**
     * Applied only when a non-null bitmap arrives, so the default image keeps whatever scale type
     * is current.
     */
    private ImageView.ScaleType finalScaleType;
    /**
     * Zero means no default, and showDefaultImage then clears the image instead.
     */
    private int cachedDefaultImageId;

    public YDNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WebImageView);
        int deftaultRes  = ta.getResourceId(0, R.drawable.bisheng_cover_default);
        ta.recycle();

        setDefaultImageResId(deftaultRes);
        // The scale type from the layout becomes the one used for loaded bitmaps.
        finalScaleType = getScaleType();
        mCurrentUrl = null;
    }

    public YDNetworkImageView(Context context) {
        this(context, null);
    }

    public YDNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {
        cachedDefaultImageId = defaultImage;
        super.setDefaultImageResId(defaultImage);
    }

    public void showDefaultImage() {
        if(animation != null) {
            // Stops any running fade so the default image appears at once.
            animation.cancel();
        }
        if (cachedDefaultImageId != 0) {
            setImageResource(cachedDefaultImageId);
        } else {
            super.setImageBitmap(null);
        }
    }

    public void setFinalScaleType(ImageView.ScaleType scaleType) {
        finalScaleType = scaleType;
    }

    @Override public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        this.bitmapIsReleased = false;

        // A null bitmap passes straight through, with no scale change and no fade.
        if (bitmap == null) {
            super.setImageBitmap(bm);
            return;
        }

        setScaleType(finalScaleType);
        super.setImageBitmap(bm);

        if (needAnimation) {
            animation.setDuration(300);
            setAnimation(animation);
            animation.startNow();
        }
    }

    /**
     * Returns a new Bitmap from createBitmap, or null when the image was released or recycled.
     */
    public Bitmap getImageBitmapClone() {
        if (bitmap==null || bitmap.isRecycled()) {
            return null;
        } else {
            return Bitmap.createBitmap(bitmap);
        }
    }

    public void setImageBitmapImmediately(Bitmap image) {
        // Turns the fade off for this one call, then restores the caller's setting.
        boolean init = needAnimation;
        needAnimation = false;
        setImageBitmap(image);
        needAnimation = init;
    }

    public void releaseBitmap() {
        // Calls the parent directly so that the override does not reset bitmapIsReleased to false.
        super.setImageBitmap(null);
        bitmap = null;
        bitmapIsReleased = true;
    }

    public void reloadBitmapIfNecessary(ImageLoader loader) {
        if(bitmapIsReleased) {
            bitmapIsReleased = false;
            // Set it to null, force refreshing the bitmap if necessary.
            super.setImageUrl(null, loader);
            // Uses the parent method because mCurrentUrl already carries the webp suffix, and the
            // override would append it again.
            super.setImageUrl(mCurrentUrl, loader);
        }
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {

        // On API 14 and later, for that host, "a.jpg" becomes "a.jpg?of=webp" and "a.jpg?w=200"
        // becomes "a.jpg?w=200&of=webp".
        if(!TextUtils.isEmpty(url) && url.contains("img-static.example") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if(url.contains("?")) {
                url += "&of=webp";
            } else {
                url += "?of=webp";
            }
        }

        mCurrentUrl = url;
        bitmapIsReleased = false;

        // A cache hit means the image can show at once, so it is not faded; a miss means it must
        // load, so it fades in.
        if (YDImageCache.getInstance().getBitmap("#W0#H0" + url) == null) {
            needAnimation = true;
        } else {
            needAnimation = false;
        }
        super.setImageUrl(url, imageLoader);
    }

    /***
     * 设置由图片服务器提供定制宽度的图片Url.
     * @param url 不包含 &w=... 参数的url
     * @param imageLoader
     * @param width 宽度
     */
    public void setImageUrl(String url, ImageLoader imageLoader, int width) {

        // With width 200, "a.jpg" becomes "a.jpg?w=200", then setImageUrl adds "&of=webp".
        if(url != null && url.contains("img-static.example")) {
            if(url.contains("?")) {
                url += "&w=" + width;
            } else {
                url += "?w="  + width;
            }
        }

        setImageUrl(url, imageLoader);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Recorded so isShowingErrorImage can compare it against the error id.
        mImageResource = resId;
    }

    public boolean isShowingErrorImage () {
        // Returns false whenever no error image id has been set.
        return mImageResource == mErrorImage && mErrorImage != 0;
    }

    @Override
    public void setErrorImageResId(int errorImage) {
        super.setErrorImageResId(errorImage);
        mErrorImage = errorImage;
    }

    public String getUrl() {
        return mCurrentUrl;
    }
}
