package com.youdao.dict.ijkplayer.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * IRenderView on a TextureView (so that a frame can be read back with getBitmap). It measures
 * itself to the largest size of the video's aspect that fits the space it is given.
 */
public class TextureRenderView extends TextureView implements IRenderView {
    private final List<IRenderCallback> mCallbacks = new ArrayList<IRenderCallback>();
    private SurfaceTexture mSurfaceTexture;
    private int mVideoWidth;
    private int mVideoHeight;

    private final ISurfaceHolder mHolder = new ISurfaceHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(mSurfaceTexture == null ? null : new Surface(mSurfaceTexture));
            }
        }

        @Override
        public IRenderView getRenderView() {
            return TextureRenderView.this;
        }
    };

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurfaceTexture = surface;
                for (IRenderCallback callback : new ArrayList<IRenderCallback>(mCallbacks)) {
                    callback.onSurfaceCreated(mHolder, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                mSurfaceTexture = surface;
                for (IRenderCallback callback : new ArrayList<IRenderCallback>(mCallbacks)) {
                    callback.onSurfaceChanged(mHolder, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                for (IRenderCallback callback : new ArrayList<IRenderCallback>(mCallbacks)) {
                    callback.onSurfaceDestroyed(mHolder);
                }
                mSurfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0 && (videoWidth != mVideoWidth || videoHeight != mVideoHeight)) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        if (mSurfaceTexture != null) {
            callback.onSurfaceCreated(mHolder, getWidth(), getHeight());
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
