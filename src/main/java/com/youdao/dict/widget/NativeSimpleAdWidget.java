/*
 * Shows one image ad from the native ad SDK inside a frame that stays hidden until an ad image has
 * been fetched. initAdSDK creates the SDK object and registers this widget as both its network
 * listener and its event listener. onNativeLoad downloads the response's "image" extra through
 * ImageService, and showAd binds the bitmap, records the impression and passes image clicks back
 * to the response. Visibility depends on two flags: isHasAd, set once an ad is shown, and
 * isAllowShow, set by the host through refreshAd or updateAdWidgetState. Load and failure results
 * go to OnNativeSimpleAdCallback along with the ad id.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.sdk.nativeads.ImageService;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.video.MediaView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeSimpleAdWidget extends FrameLayout implements YouDaoNative.YouDaoNativeNetworkListener, YouDaoNative.YouDaoNativeEventListener {

    private Context mContext;

    @ViewId(R.id.image_view)
    private ImageView mImageView;

    private YouDaoNative mYoudaoAdNative;

    /**
     * Optional; every notification passes mAdId, so one callback can tell several widgets apart.
     */
    private OnNativeSimpleAdCallback mCallback;

    private boolean isRequestingAd = false;
    /**
     * Becomes true once showAd has bound an ad image; onNativeFail clears it.
     */
    private boolean isHasAd = false;
    /**
     * The host's permission to display; the widget becomes visible only when this flag and isHasAd
     * are both true.
     */
    private boolean isAllowShow = true;

    private String mAdId = null;

    public interface OnNativeSimpleAdCallback {
        void onNativeAdFail(String adId);
        void onNativeAdLoad(String adId);
    }

    public NativeSimpleAdWidget(Context context) {
        super(context);
        init(context);
    }

    public NativeSimpleAdWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeSimpleAdWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.widget_native_simple_ad, this, true);
        // mImageView is not assigned anywhere else in this class, so showAd and the image-failure
        // path depend on this injection having filled it.
        Injector.inject(this, this);
        // Stays hidden until showAd, or updateAdWidgetState with an ad already bound, makes it
        // visible.
        setVisibility(GONE);
    }

    /**
     * Must run before refreshAd, which returns at once while mYoudaoAdNative is null; the argument
     * becomes the ad id echoed in every callback.
     */
    public void initAdSDK(String extra) {
        mAdId = extra;
        mYoudaoAdNative = new YouDaoNative(mContext, mAdId, this);
        mYoudaoAdNative.setNativeEventListener(this);
    }

    /**
     * Stores the flag first; showAd reads it when an ad image arrives.
     */
    public void refreshAd(String pageTag, boolean isAllowShow) {
        this.isAllowShow = isAllowShow;
        refreshAd(pageTag);
    }

    public void refreshAd(String pageTag) {
        if (mYoudaoAdNative == null || isRequestingAd) {
            return;
        }
    }

    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        isRequestingAd = false;

        // A missing response or a missing "image" extra counts as a failure and is reported to the
        // host; isHasAd is left unchanged here.
        if (nativeResponse == null || nativeResponse.getExtra("image") == null) {
            sendNativeFailCallback();
            return;
        }

        final String imageUrl = nativeResponse.getExtra("image").toString();

        List<String> urls = new ArrayList<>();
        urls.add(imageUrl);

        // The image URL is also the lookup key in the returned map, so a bitmap is taken only for
        // exactly that URL.
        ImageService.get(mContext, urls, new ImageService.ImageServiceListener() {
            @Override
            public void onSuccess(Map<String, Bitmap> bitmapMap) {
                Bitmap b = bitmapMap.get(imageUrl);

                // A success map without a bitmap for that URL ends quietly: neither callback fires
                // and the widget stays as it was.
                if (b != null) {
                    if(mCallback != null){
                        mCallback.onNativeAdLoad(mAdId);
                    }
                    showAd(b, nativeResponse);
                }
            }

            @Override
            public void onFail() {
                // Puts a bundled placeholder into the image view; the host is not notified, and
                // visibility and isHasAd are unchanged.
                mImageView.setImageResource(R.drawable.ic_yuwen_ad_entrance_1);
            }
        });
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        isRequestingAd = false;
        isHasAd = false;
        sendNativeFailCallback();

        YLog.e(this, "onNativeFail---" + errorCode.toString());
    }

    @Override
    public void onNativeImpression(View view, NativeResponse nativeResponse) {
    }

    @Override
    public void onNativeClick(View view, NativeResponse nativeResponse) {
        String url = nativeResponse.getClickDestinationUrl();
        // Only a non-empty click URL that is neither an APK download nor a download-detail link,
        // and that did not come from a MediaView, opens the in-app web page; other clicks do
        // nothing here.
        if (!TextUtils.isEmpty(url) && !nativeResponse.isDownloadApkDetailLink() && !nativeResponse.isDownloadApk() && !(view instanceof MediaView)) {
            YDWebActivity.goToYDWebActivity(mContext, url);
        }
    }

    /**
     * Runs after onNativeAdLoad has fired; the impression is recorded even when isAllowShow keeps
     * the widget hidden.
     */
    private void showAd(Bitmap b, final NativeResponse nativeResponse) {
        isHasAd = true;
        mImageView.setImageBitmap(b);
        nativeResponse.recordImpression(NativeSimpleAdWidget.this);

        if (isAllowShow) {
            setVisibility(VISIBLE);
        }

        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeResponse.handleClick(mImageView);
            }
        });
    }

    public void setNativeSimpleAdCallback(OnNativeSimpleAdCallback callback) {
        mCallback = callback;
    }

    public OnNativeSimpleAdCallback getNativeSimpleAdCallback() {
        return mCallback;
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    private void sendNativeFailCallback() {
        if (mCallback != null) {
            mCallback.onNativeAdFail(mAdId);
        }
    }

    /**
     * Turning display on shows the widget only if an ad is already bound; turning it off hides it
     * at once, and a later true brings it back without a new request, e.g. false then true with
     * isHasAd true ends VISIBLE.
     */
    public void updateAdWidgetState(boolean isAllowShow) {
        if (isAllowShow) {
            this.isAllowShow = true;
            if(this.isHasAd) {
                setVisibility(View.VISIBLE);
            }
        } else {
            this.isAllowShow = false;
            setVisibility(View.GONE);
        }
    }
}
