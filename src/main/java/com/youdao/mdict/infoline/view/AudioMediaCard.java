/*
 * Media card for audio that supplies the bound data's audio URL as the media and swaps the play
 * icon between pause and play images.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.youdao.dict.R;

public class AudioMediaCard extends MediaCard {

    public AudioMediaCard(Context context) {
        super(context);
    }

    public AudioMediaCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioMediaCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPlay(boolean playView) {
        // True shows the pause icon; false shows the play icon.
        if (playView) {
            mPlayIcon.setImageResource(R.drawable.ic_media_pause);
        } else {
            mPlayIcon.setImageResource(R.drawable.ic_media_play);
        }
    }

    @Override
    protected String getMediaUrl() {
        // Returns null while no data is bound, so callers must handle a null URL.
        return mData == null ? null : mData.audioUrl;
    }

    public Drawable getImageDrawable(){
        return mImage.getDrawable();
    }
}
