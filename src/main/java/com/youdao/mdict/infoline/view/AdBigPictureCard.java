/*
 * Shows a big-picture card as an ad. Its tag label is the first underscore-separated part of the
 * data's tag text, or the ad flag string when that is not possible.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.youdao.dict.R;

public class AdBigPictureCard extends BigPictureCard {
    public AdBigPictureCard(Context context) {
        super(context);
    }

    public AdBigPictureCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBigPictureCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupInteraction() {
    }

    @Override
    protected void setupType() {
        String tagtext = mData.tagtext;
        if (!TextUtils.isEmpty(tagtext)) {
            try {
                // For "AD_x" the label is "AD". Text "_" splits to an empty array, so indexing
                // throws and the ad flag below is used.
                mTagText.setData(tagtext.split("_")[0]);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mTagText.setData(getResources().getString(R.string.ad_flag));
    }
}
