/*
 * A Glide image view target that behaves like the stock drawable target but also logs how each
 * load ends, keyed by the requested URL. The start time is taken when the target is constructed,
 * so the success log reports milliseconds from construction to resource delivery.
 */
package com.youdao.dict.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.youdao.common.log.YLog;

public class DictImageViewTarget extends GlideDrawableImageViewTarget {
    private static final Object TAG = "DictImageViewTarget";

    private String mImageUrl;
    private long startTime;
    private StringBuilder mLoadImageInfo;

    public DictImageViewTarget(ImageView view, String imageUrl) {
        super(view);
        // Prebuilt "load <url>" text that both outcome logs reuse.
        mLoadImageInfo = new StringBuilder("load ").append(imageUrl);
        mImageUrl = imageUrl;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        // The superclass call sets the drawable on the view; logging happens only after that.
        super.onResourceReady(resource, animation);
        YLog.d(TAG, "============================Success================================");
        YLog.d(TAG, "Success to " + mLoadImageInfo);
        YLog.d(TAG, "Time =  " + (System.currentTimeMillis() - startTime) + " ms");
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The failure path logs no elapsed time, only the URL text and the exception.
        super.onLoadFailed(e, errorDrawable);
        YLog.d(TAG, "============================Fail================================");
        YLog.d(TAG, "Fail to " + mLoadImageInfo);
        YLog.d(TAG, "Fail = " + e, e);
    }
}
