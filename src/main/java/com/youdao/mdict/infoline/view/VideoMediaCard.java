package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.util.AttributeSet;

import com.youdao.dict.R;

/**
 * A card of a video played from the info line: the media URL is the element's video URL.
 */
public class VideoMediaCard extends MediaCard {

    public VideoMediaCard(Context context) {
        super(context);
    }

    public VideoMediaCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoMediaCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True shows the pause icon and false the play icon, as the audio card does.
     */
    @Override
    public void setPlay(boolean playView) {
        mPlayIcon.setImageResource(playView ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
    }

    @Override
    protected String getMediaUrl() {
        return mData == null ? null : mData.videourl;
    }
}
