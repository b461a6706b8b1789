/*
 * Fills a course-style header ad card from a HeadAdEntity: title, watch count text, a cover image
 * loaded through Glide, and either a live badge or an eye icon. The constructor inflates the
 * layout into this frame and looks up the child views. After that, setHeadAd binds the data and
 * resetIcon picks the badge.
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
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.youdao.dict.R;
import com.youdao.dict.dictresult.model.HeadAdEntity;

public class HeadAdCourseView extends FrameLayout {
    private TextView title;
    private ImageView courseImageView;
    private TextView liveIcon;
    private ImageView eyeIcon;
    private TextView watchNum;
    private HeadAdEntity headAd;

    public HeadAdCourseView(Context context) {
        this(context, null);
    }

    public HeadAdCourseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadAdCourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.head_ad_course_view, this, true);
        init();
    }

    /**
     * Only type 1 entities are accepted; any other type throws before any view changes. Empty
     * text, title or image fields leave whatever the views already show, so a reused view keeps
     * its earlier values for them.
     */
    public void setHeadAd(HeadAdEntity _headAd) throws InvalidParameterException {
        if (_headAd.type != 1) {
            throw new InvalidParameterException("type is'nt courseAd ");
        }
        this.headAd = _headAd;
        resetIcon();
        if (!TextUtils.isEmpty(headAd.text)){
            watchNum.setText(headAd.text);
        }
        if (!TextUtils.isEmpty(headAd.getTitle())){
            title.setText(headAd.getTitle());
        }
        if (!TextUtils.isEmpty(headAd.mainimage)) {
            try {
                // Glide loads asynchronously and shows the placeholder until the bitmap arrives.
                // Anything thrown while starting the load, such as Glide.with on a destroyed
                // Activity, is printed and not passed to the caller.
                Glide.with(getContext()).load(Uri.parse(headAd.mainimage))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_gallery_card_default)
                        .into(courseImageView);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private void init() {
        courseImageView = (ImageView)findViewById(R.id.iv_course);
        title =(TextView) findViewById(R.id.tv_title);
        courseImageView = (ImageView)findViewById(R.id.iv_course);
        liveIcon = (TextView)findViewById(R.id.tv_live);
        eyeIcon = (ImageView)findViewById(R.id.iv_eye);
        watchNum = (TextView)findViewById(R.id.tv_watch_num);
        // Default badge state until resetIcon picks one from the ad.
        eyeIcon.setVisibility(GONE);
        liveIcon.setVisibility(VISIBLE);
    }

    /**
     * A trimmed ctaText of "1" shows the live badge; any other value shows the eye icon. A null ad
     * or null ctaText keeps the current icons.
     */
    private void resetIcon(){
        if(headAd == null || headAd.ctaText == null) return;
        if("1".equals(headAd.ctaText.trim())){
            liveIcon.setVisibility(VISIBLE);
            eyeIcon.setVisibility(GONE);
        }else{
            liveIcon.setVisibility(GONE);
            eyeIcon.setVisibility(VISIBLE);
        }
    }
}
