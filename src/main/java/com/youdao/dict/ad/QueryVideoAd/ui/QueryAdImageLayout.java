/*
 * Shows a keyword image ad with a close button and an optional "more" link row. setData decides
 * visibility: a null ad, or one without an image URL, hides the whole layout. Otherwise Glide
 * loads the image, and the row appears only when the ad has both a link and a title. Clicks on the
 * image or the row open the ad link and record "keyword_ad_click". The close button hides the
 * layout and records "keyword_ad_close".
 */
package com.youdao.dict.ad.QueryVideoAd.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youdao.dict.R;
import com.youdao.dict.ad.QueryVideoAd.QueryVideoAdResult;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.UrlUtils;

/**
 * 查询广告图片广告
 */

public class QueryAdImageLayout extends FrameLayout implements View.OnClickListener{

    private ImageView imageAdView;

    private View moreView;

    private TextView moreText;

    /** ad 本身的数据*/
    private QueryVideoAdResult.AdsBean mAd;

    public QueryAdImageLayout(Context context) {
        this(context,null,0);
    }

    public QueryAdImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public QueryAdImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation is skipped in the layout editor preview, so the child view fields stay null
        // there.
        if(!isInEditMode())
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_query_image_ad,this,true);
        initView();
    }

    private void initView() {
        imageAdView = (ImageView) findViewById(R.id.image_ad);
        imageAdView.setOnClickListener(this);

        View close = findViewById(R.id.image_ad_close);
        close.setOnClickListener(this);

        moreView = findViewById(R.id.image_more);
        moreView.setOnClickListener(this);

        moreText = (TextView) findViewById(R.id.image_more_text);
    }

    public void setData(QueryVideoAdResult.AdsBean ad){
        if(ad==null){
            setVisibility(GONE);
        }else{
            mAd = ad;
            if(!TextUtils.isEmpty(ad.getMimeSrc())){
                Glide.with(getContext()).load(ad.getMimeSrc()).into(imageAdView);
                setVisibility(VISIBLE);

                // Example: an ad with an image URL and a link but no title shows the image with
                // the more row hidden. Clicking the image still opens the link.
                if(!TextUtils.isEmpty(ad.getLink()) && !TextUtils.isEmpty(ad.getTitle())){
                    moreView.setVisibility(VISIBLE);
                    moreText.setText(ad.getTitle());
                }else{
                    moreView.setVisibility(GONE);
                }
            }else{
                setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.image_ad:
            case R.id.image_more:
                // Clicks do nothing until setData has supplied an ad with a non-empty link.
                if(mAd!=null && !TextUtils.isEmpty(mAd.getLink())) {
                    UrlUtils.openUrl(getContext(), mAd.getLink());
                    Stats.doAdActionStatistics("keyword_ad_click", mAd.getAdvId());
                }
                break;
            case R.id.image_ad_close:
                // Close hides the layout even if no ad was ever set; the statistic is sent only
                // when an ad exists.
                setVisibility(GONE);
                if(mAd!=null) {
                    Stats.doAdActionStatistics("keyword_ad_close", mAd.getAdvId());
                }
                break;
        }
    }
}
