/*
 * Floating audio head icon that attaches to a host FrameLayout and relays playback events from a
 * MusicManager listener to a FloatViewCallBack. While the isFirstShowFloat preference is still
 * true, showFloatView adds a full-screen guide image instead, and tapping the guide swaps in the
 * icon. Being shown is judged by having a parent, while mIsAdded blocks a second add.
 * registerAudioBroadcast must run before unRegisterAudioBroadcast. currentItem, updated by onPlay
 * and getMediaState, is what a click on the icon passes to the callback.
 */
package com.youdao.dict.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.player.audio.IMusic;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.QueueItem;

public class FloatViewVidget extends FrameLayout implements View.OnClickListener {
    private ImageView mHeadIcon;
    private ImageView mFloatGuideImage;

    private AnimationDrawable mAnimation;
    private FloatViewCallBack mCallBack;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;
    /**
     * Set when addFloatView attaches this view and cleared when hideFloatView removes it.
     */
    private  boolean mIsAdded;
    /**
     * Last item reported by onPlay or getMediaState; null until one of them fires.
     */
    private QueueItem currentItem;
    private MusicManager musicManager;
    private String mState;


    public FloatViewVidget(Context context) {
        this(context,null);
    }

    public FloatViewVidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatViewVidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        if(context==null){
            return;
        }

        LayoutInflater.from(context).inflate(R.layout.flowhome_float_view,this,true);
        mHeadIcon=(ImageView)findViewById(R.id.head_icon);
        setOnClickListener(this);
        // The inflated head icon must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        mAnimation=(AnimationDrawable)mHeadIcon.getDrawable();

    }

    public boolean isFloatViewShowing() {
        return getParent()!=null;
    }

    public void showFloatView(final FrameLayout parent, final Context context) {
        if (isFloatViewShowing()||parent == null) {
            return;
        }

        // The default of true makes the first call, when the key is absent, show the guide. The
        // flag is then written false, so later calls add the icon directly.
        if(PreferenceUtil.getBoolean("isFirstShowFloat",true)){
            if(!mIsAdded){
                showTipsView(parent,context);
                PreferenceUtil.putBoolean("isFirstShowFloat",false);
            }
        }else {
            addFloatView(parent,context);
        }
        // The activated state is set even when only the guide was added.
        setActivated(true);

    }

    private void addFloatView(FrameLayout parent,Context context) {
        if (getParent()==null&&!mIsAdded) {
            // Sizes are converted from dp, and the icon is pinned to the top end corner with a 135
            // dp top margin.
            FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(dip2px(context,42),dip2px(context,29));

            lp.topMargin=dip2px(context,135);
            lp.gravity=Gravity.END|Gravity.TOP;

            parent.addView(this,lp);
            if(mHeadIcon!=null){
                mHeadIcon.clearAnimation();
                mAnimation.start();
            }
            mIsAdded=true;
        }
    }

    public void hideFloatView(final FrameLayout parent) {
        if(mHeadIcon!=null){
            mHeadIcon.clearAnimation();
        }
        // The guide may still be on screen if the icon was never added, so it is removed along
        // with the icon.
        if(mFloatGuideImage!=null&&mFloatGuideImage.getParent()!=null){
            parent.removeView(mFloatGuideImage);
        }
        if (getParent()!=null) {
            parent.removeView(this);
            // Clearing the flag lets addFloatView attach the icon again on the next show.
            mIsAdded=false;
        }

    }
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 42 dp at density 2.75 gives
        // 115.5 + 0.5, which truncates to 116 px.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        if(mCallBack!=null){
            mCallBack.onFloatViewClick(currentItem,v);
        }
    }


    public void registerAudioBroadcast(Context context){
        musicManager=new MusicManager();
        musicManager.registerLister(context, new IMusic.MusicListener() {
            @Override
            public void onError(QueueItem currentItem, String error) {
                if(mCallBack!=null){
                    mCallBack.onAudioError(error);
                }
            }

            @Override
            public void onProgress(QueueItem currentItem, long currentPos, long duration) {
                // Progress, completion, stop and pause reach the callback only for items that
                // carry media; progress also reads the media URI from the item's description.
                if(mCallBack!=null&&QueueItem.isContainMedia(currentItem)){
                    mCallBack.onAudioUpdateProgress(currentPos,duration,currentItem.getDescription().getMediaUri().toString(),currentItem.getDescription().getExtrasData());
                }
            }

            @Override
            public void onCompletion(QueueItem currentItem) {
                if(mCallBack!=null&&QueueItem.isContainMedia(currentItem)){
                    mCallBack.onAudioCompeletion();
                }
            }

            @Override
            public void onPlay(QueueItem currentItem) {

                if(mCallBack!=null){
                    mCallBack.onAudioPostPlay(currentItem);
                }
                // Stored after the callback runs, so during onAudioPostPlay currentItem still
                // holds the previous item.
                FloatViewVidget.this.currentItem=currentItem;
            }

            @Override
            public void onStop(QueueItem currentItem) {
                if(mCallBack!=null&&QueueItem.isContainMedia(currentItem)){
                    mCallBack.onAudioPostStop();
                }
            }

            @Override
            public void onPause(QueueItem currentItem) {
                if(mCallBack!=null&&QueueItem.isContainMedia(currentItem)){
                    mCallBack.onAudioPostStop();
                }

            }

            @Override
            public void onMetadataChanged(QueueItem currentItem, String mediaId) {

            }

            @Override
            public void getMediaState(QueueItem currentItem, boolean isPlaying, long currentPos, long duration, String tag) {
                if(mCallBack!=null&&QueueItem.isContainMedia(currentItem)){
                    mCallBack.onAudioResume(currentItem,isPlaying,currentPos,duration,currentItem.getDescription().getMediaUri().toString(),currentItem.getDescription().getExtrasData(),tag);
                    FloatViewVidget.this.currentItem=currentItem;

                }
            }
        });

    }
    public void unRegisterAudioBroadcast(Context context){
        // musicManager is created in registerAudioBroadcast, so that method has to have run first.
        musicManager.unRegisterListener(context);
    }

    private void showTipsView(final FrameLayout parent, final Context context){
        mFloatGuideImage=new ImageView(context);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mFloatGuideImage.setLayoutParams(params);
        mFloatGuideImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mFloatGuideImage.setImageResource(R.drawable.float_view_tips_bg);
        mFloatGuideImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the guide removes it and attaches the icon in its place.
                parent.removeView(mFloatGuideImage);
                addFloatView(parent,context);

            }
        });
        parent.addView(mFloatGuideImage);



    }




    public void setOnFloatViewCallBack(FloatViewCallBack callBack){
        mCallBack=callBack;
    }

    public interface FloatViewCallBack{
        public void onFloatViewClick(QueueItem currentItem,View v);
        public void onAudioUpdateProgress(long currentPos, long duration, String  playUrl, String  audioId);
        public void onAudioPostPlay(QueueItem currentItem);
        public void onAudioPostStop();
        public void onAudioCompeletion();
        public void onAudioError(String error);
        public void onAudioResume(QueueItem currentItem,boolean isPlaying, long currentPosition, long duration, String playUrl, String extras, String tag);
    }

}
