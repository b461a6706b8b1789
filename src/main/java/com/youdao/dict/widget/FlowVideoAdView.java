/*
 * Video advertisement card in the feed that plays inline through an IjkVideoWidget held by its
 * FlowVideoView superclass. At rest, the player is a short cover framed by a header and a bottom
 * bar with the title, summary, visit count and an optional type label; tapping the card or the
 * title opens the item's URL. When playback starts, the header and bottom bar are hidden and the
 * player grows taller, and at the end this is reversed and the callback is told. Whether the
 * header is visible is what forceStopVideo uses to tell whether a video is playing.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.ijkplayer.manager.InfolineVideoPlayerManager;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.InfolineOpener;

public class FlowVideoAdView extends FlowVideoView implements OnClickListener{
    
    private TextView mTitle = null;
    
    private TextView mSummary = null;
    
    private BorderTextView mTextType = null;
    
    private ImageView mImageType = null;
    
    private LinearLayout mHeaderLayout;
    private TextView mVisitNum;
    private View mBottomLayout;
    
    public FlowVideoAdView(Context context) {
        super(context);
    }

    public FlowVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowVideoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void init(Context context) {
        // Sets the minimum height to the playing height plus 12dp; with a 1014px width at 3x
        // density, that is 1014*380/676 = 570 plus 36 = 606.
        mContext = context;
        int screenWidth = Util.getScreenWidth(mContext);
        int pad = Util.dip2px(mContext, 11);
        int width = (screenWidth - pad * 2);
        int height = width * 380 / 676 + Util.dip2px(mContext, 12);
        setMinimumHeight(height);
        
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The player field belongs to the superclass and is bound here before it is sized.
        mVideoWidget = (IjkVideoWidget) findViewById(R.id.video_widget);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setOnClickListener(this);
        setOnClickListener(this);
        
        mSummary = (TextView) findViewById(R.id.summary);
        mTextType = (BorderTextView) findViewById(R.id.type);
        mImageType = (ImageView) findViewById(R.id.type_big_picture);
        mHeaderLayout = (LinearLayout) findViewById(R.id.layout_header);
        mVisitNum = (TextView) findViewById(R.id.visit_num_view);
        mBottomLayout = findViewById(R.id.bottom_layout);
        // Starts at the shorter cover size; onStartPlay swaps in the taller one.
        setVideoWidgetInitialSize();
        mVideoWidget.setTitleVisibility(true);
        mVideoWidget.setMaskViewFitXY();
    }
    
    @Override
    public void onClick(View v) {
        // A tap on the card itself or on its title opens the item; any other view routed here does
        // nothing.
        if (v == this) {
            openInfo();
        } else {
            switch (v.getId()) {
                case R.id.title:
                    openInfo();
                    break;
                default:
                    break;
            }
        }
    }

    private void openInfo() {
        // Opens only when content is set and has a URL.
        if (mData != null && !TextUtils.isEmpty(mData.url)) {
            InfolineOpener.open(mContext, mData);
        }
    }
    
    /**
     * The inherited padding setting is ignored here.
     */
    @Override
    @Deprecated
    public void setHasPadding(boolean hasPadding) {}
    
    @Override
    public void setContent(InfolineElement data, boolean isVideoAd) {
        mData = data;
        if (null != mTitle) {
            mTitle.setText(data.title);
        }
        if (null != mSummary) {
            mSummary.setText(data.summary);
        }
        if (mVisitNum != null) {
            YLog.d(this, "visitTitle:" + data.title);
            YLog.d(this, "visitNum:" + data.visitNum);
            mVisitNum.setText(Utils.getVisitNumFormat(data.visitNum));
        }
        if (mVideoWidget != null) {
            mVideoWidget.setContent(data, this, "flowlist");
        }
        // The ad label is shown only when isVideoAd is true; otherwise both label views are
        // hidden.
        if (isVideoAd) {
            setupType(data);
        } else {
            mTextType.setVisibility(GONE);
            mImageType.setVisibility(GONE);
        }
        // Overridden below to do nothing, so history progress has no effect on this card.
        updateByHistoryProgress();
    }
    
    @Override
    public void updateByHistoryProgress() {
        
    }
    
    private void setupType(InfolineElement item) {
        String tagtext = item.tagtext;
        // The text tag wins over the image tag from tagurl; if both are empty, the labels keep
        // their earlier visibility.
        if (TextUtils.isEmpty(tagtext)) {
            // 显示自定义类型标签
            if (!TextUtils.isEmpty(item.tagurl)) {
                mImageType.setVisibility(VISIBLE);
                try {
                    Glide.with(mContext)
                            .load(item.tagurl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_ad_tuiguang)
                            .into(mImageType);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                mTextType.setVisibility(GONE);
            }
        } else {
            mTextType.setData(tagtext);
            mImageType.setVisibility(GONE);
            mTextType.setVisibility(VISIBLE);
        }
    }
    
    private void setVideoWidgetInitialSize() {
        int screenWidth = Util.getScreenWidth(mContext);
        int pad = Util.dip2px(mContext, 11);
        int width = (screenWidth - pad * 2);
        // The cover height keeps a 676:240 ratio, so a 1014px width gives 360px.
        int height = width * 240 / 676;
        ViewGroup.LayoutParams params = mVideoWidget.getLayoutParams();
        params.width = width;
        params.height = height;
        mVideoWidget.setLayoutParams(params);
    }

    private void setVideoWidgetPlaySize() {
        int screenWidth = Util.getScreenWidth(mContext);
        int pad = Util.dip2px(mContext, 11);
        int width = (screenWidth - pad * 2);
        int height = width * 380 / 676;
        ViewGroup.LayoutParams initialParams = mVideoWidget.getLayoutParams();
        // A fresh LinearLayout.LayoutParams copied from the current params is set, rather than
        // editing the existing object in place.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(initialParams);
        params.width = width;
        params.height = height;
        mVideoWidget.setLayoutParams(params);
    }

    @Override
    public void onStartPlay(String url) {
        // The framing views are hidden and the player enlarged before a single relayout, and only
        // then is the callback told.
        enableOtherViews(false);
        setVideoWidgetPlaySize();
        requestLayout();
        if(mCallback != null){
            mCallback.onVideoAdStart(this);
        }
    }
    @Override
    public void onPausePlay(String url) {}
    @Override
    public void onResumePlay(String url) {}
    @Override
    public void onEndPlay(String url, boolean complete) {
        // Reverses onStartPlay and clears the player's snapshot before the callback hears of the
        // stop.
        setVideoWidgetInitialSize();
        enableOtherViews(true);
        requestLayout();
        mVideoWidget.cleanSnapshot();
        InfolineVideoPlayerManager.getInstance();
        if(mCallback != null){
            mCallback.onVideoAdStop(this);
        }
    }
    
    protected void enableOtherViews(boolean enable) {
        // The header and bottom bar always change together: shown when enable is true and gone
        // otherwise.
        int visibilityEnable = enable ? VISIBLE : GONE;
        if(mHeaderLayout.getVisibility() != visibilityEnable){
            mHeaderLayout.setVisibility(visibilityEnable);
        }
        if(mBottomLayout.getVisibility() != visibilityEnable){
            mBottomLayout.setVisibility(visibilityEnable);
        }
    }
    
    @Override
    public void forceStopVideo(String playType) {
        // The playing state is read from the header, where gone means a video is playing. While
        // playing, the player stops, with false passed only for "full_screen", and duration stats
        // go out for any non-empty play type; when not playing, stats are sent only for
        // "full_screen".
        if (isVideoMode()) {
            mVideoWidget.stopPlay(!"full_screen".equals(playType));
            if (!TextUtils.isEmpty(playType)) {
                mVideoWidget.doDurationStats(playType);
            }
        } else {
            if ("full_screen".equals(playType)) {
                mVideoWidget.doDurationStats(playType);
            }
        }
    }
    
    private boolean isVideoMode() {
        return mHeaderLayout.getVisibility() != VISIBLE;
    }
    
    public interface FlowVideoAdCallback {
        public void onVideoAdStart(View videoAdView);
        public void onVideoAdStop();
    }
}
