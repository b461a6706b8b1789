/*
 * A header view for a column brand that shows its title, description and icon over a blurred copy
 * of that icon. setData fills the text and then asks Glide for the image. When the image arrives
 * it goes into the icon view, and Blurry renders a blurred copy of the icon into the background
 * view. needShow reports whether any data has been set.
 */
package com.youdao.dict.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.youdao.dict.R;
import com.youdao.dict.model.ColumnBrand;

import jp.wasabeef.blurry.Blurry;

public class ColumnBrandView extends FrameLayout {

    private TextView mTitle;
    private TextView mDescribe;
    private ImageView mIcon;
    private ImageView mBackground;

    private ColumnBrand mData;

    public ColumnBrandView(Context context) {
        super(context);
        init();
    }

    public ColumnBrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColumnBrandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColumnBrandView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout with this view as the parent, so the child views are attached to it.
     * Every constructor calls this, so the child views exist before setData.
     */
    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_column_brand, this);
        mTitle = (TextView) root.findViewById(R.id.column_title);
        mDescribe = (TextView) root.findViewById(R.id.column_describe);
        mIcon = (ImageView) root.findViewById(R.id.column_icon);
        mBackground = (ImageView) root.findViewById(R.id.column_background);

    }

    /**
     * The data must not be null, because getType is read outside the try. An empty image address
     * falls back to loading the pic_loading drawable itself. Any other address is loaded through
     * Glide, with pic_loading as the placeholder and the source data cached on disk.
     */
    public void setData(ColumnBrand data) {
        mData = data;
        mTitle.setText(mData.getType());
        mDescribe.setText(mData.getIntro());
        try {
            // The target is this whole view, but the loaded bitmap is put into the icon view
            // rather than drawn onto the container.
            ViewTarget imageTarget = new ViewTarget<ColumnBrandView, GlideBitmapDrawable>(this) {
                @Override
                public void onResourceReady(GlideBitmapDrawable resource, GlideAnimation glideAnimation) {
                    ColumnBrandView brandView = getView();
                    brandView.getIconView().setImageBitmap(resource.getBitmap());
                    try {
                        // Blurs a capture of the icon, with radius 5 and downsampling 3, into the
                        // background over a 100 ms animation. Any Throwable is caught, so a failed
                        // blur still leaves the icon shown.
                        Blurry.with(ColumnBrandView.this.getContext())
                                .radius(5)
                                .sampling(3)
                                .animate(100)
                                .capture(brandView.getIconView())
                                .into(brandView.getBackgroundView());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            };

            (TextUtils.isEmpty(mData.getImage()) ? Glide.with(getContext()).load(Integer.valueOf(R.drawable.pic_loading)) : Glide.with(getContext()).load(mData.getImage()))
                    .placeholder(R.drawable.pic_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ColumnBrand getData() {
        return mData;
    }

    public ImageView getIconView() {
        return mIcon;
    }

    public ImageView getBackgroundView() {
        return mBackground;
    }

    /**
     * False until setData has been called with a value.
     */
    public boolean needShow() {
        return mData != null;
    }
}
