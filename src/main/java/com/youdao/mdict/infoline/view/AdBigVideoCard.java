/*
 * Shows a big video card as an ad. Its video widget shows detail, no poster is shown, and the tag
 * label follows the first-underscore-part rule with the ad flag as fallback.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.youdao.dict.R;

public class AdBigVideoCard extends BigVideoCard {
    public AdBigVideoCard(Context context) {
        super(context);
    }

    public AdBigVideoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBigVideoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Detail showing is enabled only after the parent's inflate handling has run.
        mVideoWidget.enableShowingDetail(true);
    }

    @Override
    protected boolean enableShowPoster() {
        // Returning false turns off the parent's poster for this ad card.
        return false;
    }

    @Override
    protected void setupTag() {
        String tagtext = mData.tagtext;
        if (!TextUtils.isEmpty(tagtext)) {
            try {
                // Text "_" gives an empty split array, so the index throws, the exception is
                // caught and the ad flag is used.
                mTagText.setData(tagtext.split("_")[0]);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mTagText.setData(getResources().getString(R.string.ad_flag));
    }
}
