/*
 * Shows one video item of a feed list inside an IjkVideoWidget that is sized to the screen width
 * and given a fixed aspect ratio. Inflation fills in the widget, and setContent then loads an
 * InfolineElement into it. For videos that UrlUtils marks as draggable, setContent also turns a
 * tap into a hand-off to either the floating DraggableVideoManager or FlowHomeVideoActivity. Start
 * and end events from the widget are passed to an optional FlowVideoAdCallback, and forceStopVideo
 * lets the owner stop playback and record duration stats.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.ijkplayer.DraggableVideoManager;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.player.video.FlowHomeVideoActivity;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;

public class FlowVideoView extends LinearLayout implements IjkVideoWidget.OnVideoWidgetCallback{

    protected Context mContext = null;
    public IjkVideoWidget mVideoWidget = null;

    protected InfolineElement mData = null;

    protected FlowVideoAdCallback mCallback;
    private boolean isHasPadding = true;

    /**
     * Receives this view when its widget starts playing (onVideoAdStart) or ends (onVideoAdStop);
     * pause, resume and close events are not forwarded.
     */
    public interface FlowVideoAdCallback {
        void onVideoAdStart(View videoView);

        void onVideoAdStop(View videoView);
    }

    public FlowVideoView(final Context context) {
        super(context);
    }

    public FlowVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from onFinishInflate, so the inflated layout must contain R.id.video_widget; until then
     * mVideoWidget is null.
     */
    protected void init(final Context context) {
        mContext = context;
        mVideoWidget = (IjkVideoWidget)findViewById(R.id.video_widget);
        mVideoWidget.setTitleVisibility(true);
        invalidateVideo();
    }

    /**
     * Width is the screen width, minus 11dp on each side when padding is on. For example, on a
     * 1080px screen where 11dp is 33px, w = 1080 - 66 = 1014 and h = 1014 * 380 / 676 = 570.
     */
    private void invalidateVideo() {
        int w = Util.getScreenWidth(mContext);
        if (isHasPadding) {
            int pad = Util.dip2px(mContext, 11);
            w -= (pad * 2);
        }
        int h = w * 380 / 676;

        final ViewGroup.LayoutParams params = mVideoWidget.getLayoutParams();
        params.height = h;
        params.width = w;
        mVideoWidget.setLayoutParams(params);
    }

    /**
     * Only call this after inflation, because invalidateVideo reads and rewrites mVideoWidget's
     * layout params.
     */
    public void setHasPadding(boolean hasPadding) {
        isHasPadding = hasPadding;
        invalidateVideo();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init(getContext());
    }

    public void setCallback(final FlowVideoAdCallback callback) {
        mCallback = callback;
    }

    /**
     * showType is not read here. The content load is skipped while the widget is still null, but
     * mData is always stored.
     */
    public void setContent(final InfolineElement data, final boolean showType) {
        mData = data;
        if (mVideoWidget != null) {
            mVideoWidget.setContent(data, this, "flowlist", true);
        }
        updateByHistoryProgress();

        if (UrlUtils.isDraggableVideo(mData)) { //支持小窗浮动的视频
            // A tap stops the inline player first and then reopens the video elsewhere. It uses
            // the floating manager, maximized and without animation, only when that manager is
            // usable and the context is MainActivity; otherwise it uses the full activity.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVideoWidget.stopPlay(false);
                    if (DraggableVideoManager.canUse() && mContext instanceof MainActivity) {
                        if (DraggableVideoManager.getInstance().isShowing()) {
                        }
                        DraggableVideoManager.getInstance().setData(mData, null, false, false);
                        DraggableVideoManager.getInstance().maximizeWithoutAnim();
                        DraggableVideoManager.getInstance().show();
                    } else {
                        FlowHomeVideoActivity.startPlayVideo(mContext, mData, false);
                    }
                }
            };
            setOnClickListener(listener);
        } else {
            // Clears any listener left from earlier content, which matters when the view is reused
            // for a non-draggable item.
            setOnClickListener(null);
        }
    }

    public void updateByHistoryProgress() {}

    public InfolineElement getData() {
        return mData;
    }

    @Override
    public void onStartPlay(String url) {
        if (mCallback != null) {
            mCallback.onVideoAdStart(this);
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onPausePlay(String url) {

    }

    @Override
    public void onResumePlay(String url) {

    }

    @Override
    public void onEndPlay(String url, boolean complete) {
        if (mCallback != null) {
            mCallback.onVideoAdStop(this);
        }
    }

    /**
     * Returns -1 when no content has been set.
     */
    public long getItemId() {
        return mData == null ? -1 : mData.id;
    }

    public interface ForceStopType{
        String FULLSCEEN = "full_screen";
        String SLIDE = "slide";
        String OTHER = "other";
    }

    /**
     * FULLSCEEN only records duration stats and leaves playback running. For SLIDE and OTHER the
     * widget is stopped first, and the endsWith expression evaluates to true for both.
     */
    public void forceStopVideo(String type){
        if(ForceStopType.FULLSCEEN.equals(type)){
            mVideoWidget.doDurationStats(type);
        } else{
            mVideoWidget.stopPlay(!ForceStopType.FULLSCEEN.endsWith(type));
            mVideoWidget.doDurationStats(type);
        }
    }
}
