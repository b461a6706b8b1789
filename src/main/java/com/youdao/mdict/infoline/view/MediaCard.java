/*
 * Abstract news card for video and audio media. It finds its play icon after inflation, puts it in
 * the not-playing state, and lets callers attach a click handler. It also matches a URL against
 * the card's media URL; subclasses decide how play state looks and which URL they hold.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.youdao.dict.R;
import com.youdao.mdict.tools.UrlUtils;

/**
 * 可以播放媒体的卡片 - Video 和 Audio 媒体类新闻卡片
 */
public abstract class MediaCard extends NormalCard {
    public ImageView mPlayIcon;

    public MediaCard(Context context) {
        super(context);
    }

    public MediaCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPlayIcon = (ImageView) findViewById(R.id.play_icon);
        setPlay(false);
    }

    public void setOnPlayClickListener(View.OnClickListener listener) {
        // mPlayIcon is only assigned in onFinishInflate, so this must not run before inflation
        // finishes.
        mPlayIcon.setOnClickListener(listener);
    }

    /**
     * Passes the subclass's URL first and the caller's URL second to UrlUtils.equalsIgnoreParams.
     */
    public boolean hasMediaUrl(String url) {
        return UrlUtils.equalsIgnoreParams(getMediaUrl(), url);
    }

    public abstract void setPlay(boolean play);

    protected abstract String getMediaUrl();
}
