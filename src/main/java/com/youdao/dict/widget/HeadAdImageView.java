/*
 * Fills an image header ad card with a title, a text line and a Glide-loaded image, using a layout
 * inflated into this frame in the constructor.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.dict.R;

public class HeadAdImageView extends FrameLayout {

    private TextView mTitle;
    private ImageView mImageView;
    private TextView mTextView;

    public HeadAdImageView(Context context) {
        this(context, null);
    }

    public HeadAdImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadAdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.head_ad_image_view, this, true);
        init();
    }

    /**
     * Only ads of type 2 are bound; other types are ignored and the view keeps its previous
     * content. A null headAd throws NullPointerException on the type check. Empty fields also
     * leave their views unchanged.
     */
    public void setHeadAd(DictResultHeaderView.HeadAd headAd) {
        if (headAd.type == 2) {
            if (!TextUtils.isEmpty(headAd.text)){
                mTextView.setText(headAd.text);
            }
            if (!TextUtils.isEmpty(headAd.getTitle())){
                mTitle.setText(headAd.getTitle());
            }
            if (!TextUtils.isEmpty(headAd.mainimage)) {
                try {
                    Glide.with(getContext()).load(Uri.parse(headAd.mainimage))
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_image_default)
                            .into(mImageView);
                } catch (Throwable throwable) {
                    // Failures while starting the Glide request are printed and swallowed, so
                    // binding continues without the image.
                    throwable.printStackTrace();
                }
            }
        }
    }

    private void init() {
        mImageView = (ImageView) findViewById(R.id.ad_image);
        mTitle =(TextView) findViewById(R.id.ad_title);
        mTextView = (TextView) findViewById(R.id.ad_text);
    }
}
