/*
 * A VideoMediaCard variant whose tag step is empty, so setup leaves the tag views as they were.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.util.AttributeSet;

public class VideoRecommendCard extends VideoMediaCard {

    public VideoRecommendCard(Context context) {
        super(context);
    }

    public VideoRecommendCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRecommendCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupTag() {
    }
}
