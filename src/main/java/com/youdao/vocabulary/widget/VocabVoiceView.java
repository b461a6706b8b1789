/*
 * Pronunciation button that layers an animated speaker image over a static one and reports clicks
 * to a listener. startVoiceAnimView and stopVoiceAnimView swap which image is visible and start or
 * stop the frame animation. They post the work to the view, so the change runs on the UI thread
 * whichever thread calls them.
 */
package com.youdao.vocabulary.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.youdao.dict.R;

/**
 * 单词本发音的控件
 */
public class VocabVoiceView extends FrameLayout implements View.OnClickListener {

    private ImageButton mVoiceAnimView; //播放动画
    private ImageView mNormalView; //正常播放
    private AnimationDrawable mAnimDrawable;
    private onVoicePlayListener mListener;

    public VocabVoiceView(Context context) {
        this(context, null);
    }

    public VocabVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs once per instance.
     */
    public VocabVoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_vocab_list_voice, this, true);
        mVoiceAnimView = (ImageButton) view.findViewById(R.id.voice_anim_view);
        // The layout's button drawable must be an AnimationDrawable, or this cast throws while the
        // view is being constructed.
        mAnimDrawable = (AnimationDrawable) mVoiceAnimView.getDrawable();
        mNormalView = (ImageView) view.findViewById(R.id.nomal_view);

        // The listener is set on the whole frame, so taps anywhere in it reach onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onVociceViewClick(v);
        }
    }

    /**
     * 停止动画播放效果
     */
    public void stopVoiceAnimView() {
        post(new Runnable() {

            @Override
            public void run() {
                mAnimDrawable.stop();
                // INVISIBLE rather than GONE keeps both images in the measurement, so the frame
                // does not resize when they swap.
                mVoiceAnimView.setVisibility(View.INVISIBLE);
                mNormalView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void startVoiceAnimView() {
        post(new Runnable() {

            @Override
            public void run() {
                mVoiceAnimView.setVisibility(View.VISIBLE);
                mAnimDrawable.start();
                mNormalView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public interface onVoicePlayListener {
        void onVociceViewClick(View view);
    }

    public void setOnVociceViewPlayListener(onVoicePlayListener listener) {
        this.mListener = listener;
    }

}
