/*
 * An ImageView that shows a placeholder at once and requests the bitmap for a URL from a shared,
 * caching image provider. The listener given to that request reports back through
 * loadingSuccessful or loadingFailed. status moves from NONE to LOADING and then to LOADED or
 * FAILED, and each setter acts only on a real change, so repeated reports do nothing. A loaded
 * bitmap switches to finalScaleType and fades in over 500 ms.
 */
package com.youdao.bisheng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.web.image.ImageDefaultListener;
import com.youdao.bisheng.web.image.ImageDefaultProvider;
import com.youdao.bisheng.web.image.ImageListener;
import com.youdao.bisheng.web.image.ImageRequest;
import com.youdao.dict.R;

public class WebImageView extends ImageView {

    /**
     * Applied only when a bitmap arrives; the XML constructor copies the scale type from layout
     * attributes, and setFinalScaleType can override it.
     */
    private ScaleType finalScaleType = ScaleType.CENTER;
    private String url = "";
    /**
     * volatile so a status written on one thread is seen by any thread reading it.
     */
    private volatile Status status = Status.NONE;
    private final AlphaAnimation animation = new AlphaAnimation(0f, 1f);
    int placeHodler;

    public static enum Status {
        NONE, LOADING, LOADED, FAILED;
        public boolean isLoaded() {
            return this == LOADED;
        }
        public boolean isLoading() {
            return this == LOADING;
        }
        public boolean isFailed() {
            return this == FAILED;
        }
    }

    public WebImageView(Context context) {
        super(context);
        placeHodler = R.drawable.bisheng_cover_default;
    }

    public WebImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.WebImageView);
        // Attribute index 0 of the WebImageView styleable, falling back to the default cover when
        // unset.
        placeHodler = a.getResourceId(0, R.drawable.bisheng_cover_default);
        a.recycle();
        finalScaleType = getScaleType();
    }

    public void setFinalScaleType(ScaleType type) {
        this.finalScaleType = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        setUrl(url, 0.0f);
    }

    /**
     * A width is appended only when it is positive and the URL contains the given host, e.g.
     * "...?id=1" with width 200 becomes "...?id=1&w=200"; otherwise the URL is used unchanged.
     */
    public void setUrlWithWidth(String url, int width) {
        if (width > 0 && url.contains("ydstatic.com")) {
            setUrl(url + "&w=" + width);
        } else {
            setUrl(url);
        }
    }

    /**
     * blurXY is passed to the listener that handles the result. An empty URL leaves the
     * placeholder, clears url and resets status to NONE without requesting anything.
     */
    public void setUrl(final String url, final float blurXY) {
        final ImageListener listener = new ImageDefaultListener(this, blurXY);
        // The placeholder replaces any earlier image right away, so a reused view never shows its
        // previous picture while loading.
        setImageDrawable(getResources().getDrawable(placeHodler));
        // 只有图片地址存在才进行加载
        if (!StringUtils.isEmpty(url)) {
            this.url = url;
            startLoading();
            final Context appContext = getContext().getApplicationContext();
            ImageDefaultProvider
                    .getInstance(appContext)
                    .getImageWithCache(
                            new ImageRequest(url, listener
                                    ));
        } else {
            this.url = "";
            status = Status.NONE;
        }
    }


    public void startLoading() {
        if (status != Status.LOADING) {
            status = Status.LOADING;
        }
    }

    public void loadingFailed() {
        if (status != Status.FAILED) {
            status = Status.FAILED;
            // Failure clears the image entirely, so the placeholder is removed as well.
            setImageBitmapWithAnimation(null);
        }
    }

    public void loadingSuccessful(final Bitmap bitmap) {
        if (status != Status.LOADED) {
            status = Status.LOADED;
            setImageBitmapWithAnimation(bitmap);
        }
    }

    /**
     * A null bitmap clears the image with no animation; a real one first gets finalScaleType, then
     * the alpha animation is restarted from 0 to 1 over 500 ms.
     */
    public void setImageBitmapWithAnimation(final Bitmap bitmap) {
        if (bitmap == null) {
            setImageBitmap(null);
        } else {
            setScaleType(finalScaleType);
            setImageBitmap(bitmap);
            animation.setDuration(500);
            setAnimation(animation);
            animation.startNow();
        }
    }

}
