/*
 * A row showing one purchased item: its title, price, purchase time and cover image.
 * onFinishInflate binds the children and applies InfolineUtil's default typeface; setData then
 * fills every field, and a null item leaves what is shown unchanged.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.MyPurchasedItem;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.tools.UrlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PurchasedColumnView extends RelativeLayout {

    protected MyPurchasedItem mData;

    protected TextView mPurchaseTime, mPrice, mTitle;
    protected SelectableRoundedImageView mImage;

    public PurchasedColumnView(Context context) {
        super(context);
    }

    public PurchasedColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PurchasedColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPurchaseTime = (TextView) findViewById(R.id.purchase_time);
        mPrice = (TextView) findViewById(R.id.price);
        mTitle = (TextView) findViewById(R.id.title);
        mImage = (SelectableRoundedImageView) findViewById(R.id.image);

        setupTypeface();
    }

    /**
     * Must follow inflation, since the setup methods use the views found in onFinishInflate.
     */
    public void setData(MyPurchasedItem data) {
        mData = data;

        if (mData != null) {
            setupPrice();
            setupPurchaseTime();
            setupTitle();
            setupImage();
        }
    }

    public MyPurchasedItem getData() {
        return mData;
    }

    protected void setupTypeface() {
        setTypeface(mPurchaseTime);
        setTypeface(mPrice);
        setTypeface(mTitle);
    }

    /**
     * Skips views that were not found.
     */
    protected void setTypeface(TextView view) {
        if (view != null) {
            view.setTypeface(InfolineUtil.getDefaultTypeface());
        }
    }

    private void setupPrice() {
        // The stored price is divided by 100 before formatting, so 1990 becomes 19.9 in the
        // purchase_price string.
        mPrice.setText(getResources().getString(R.string.purchase_price, mData.getPrice() / 100f));
    }

    private void setupTitle() {
        mTitle.setText(mData.getName());

    }

    private void setupPurchaseTime() {
        // The pattern comes from a string resource; the time is read as epoch milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat(
                getContext().getString(R.string.purchase_time), Locale.US);

        mPurchaseTime.setText(formatter.format(new Date(mData.getTime())));
    }

    protected void setupImage() {
        // Passes the image URL and 40dp converted to pixels to UrlUtils.addParamW. The placeholder
        // shows while loading, and an exception thrown while starting the load is printed.
        String url = UrlUtils.addParamW(mData.getImage(), Util.dip2px(getContext(), 40));

        try {
            Glide.with(getContext())
                    .load(Uri.parse(url))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_small_card_default)
                    .dontAnimate()
                    .into(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
