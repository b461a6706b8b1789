/*
 * Feed card that plays a video inline. After inflation it finds the IjkVideoWidget, hides the
 * widget's own title and sizes it. Each setData call hands the bound element to the widget, with
 * this card as its playback callback. Start and end of playback are forwarded to an optional
 * FlowVideoAdCallback, while pause, resume and close are ignored. Title clicks reach an optional
 * listener, and forceStopVideo stops playback unless the reason is full screen.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.ijkplayer.meta.InfolineMeta;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;

public class BigVideoCard extends NormalCard implements IjkVideoWidget.OnVideoWidgetCallback, View.OnClickListener {

	public IjkVideoWidget mVideoWidget;

	protected Context mContext;

	protected FlowVideoAdCallback mCallback;

	private OnTitleClickListener mOnTitleClickListener;

	public interface ForceStopType {
		public static final String OTHER = "other";
		public static final String FULLSCEEN = "full_screen";
		public static final String SLIDE = "slide";
	}


	public BigVideoCard(Context context) {
		super(context);
		mContext = context;
	}

	public BigVideoCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BigVideoCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This must run after super so the layout's children exist; setData and forceStopVideo use
		// this widget, so they need inflation done first.
		mVideoWidget = (IjkVideoWidget) findViewById(R.id.video_widget);
		mVideoWidget.setTitleVisibility(false);
		measureVideoView();
	}

	@Override
	protected void setupType() {
		// DO NOTHING
	}

	@Override
	protected void setupImage() {
		// DO NOTHING
	}

	@Override
	public void onClick(View view) {
		// Reacts only to the title, and only once data is bound and a listener is set.
		if (view == mTitle && mData != null && mOnTitleClickListener != null) {
			mOnTitleClickListener.onClick(this);
		}
	}

	/**
	 * Android's setOnClickListener marks a view clickable, so a later non-null
	 * setOnTitleClickListener call undoes setClickable(false).
	 */
	public void setTitleClickable(boolean clickable) {
		mTitle.setClickable(clickable);
	}

	public void setOnTitleClickListener(OnTitleClickListener listener) {
		mOnTitleClickListener = listener;
		if (mOnTitleClickListener != null) {
			mTitle.setOnClickListener(this);
		} else {
			mTitle.setOnClickListener(null);
		}
	}

	private void openVideo() {
	}


	private void measureVideoView() {
		InfolineUtil.measureVideoView(getContext(), mVideoWidget);
	}

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void setupTag() {
	}

	@Override
	protected void setupInteraction() {
		//DO NOTHING
	}

	public void setCallback(FlowVideoAdCallback callback) {
		mCallback = callback;
	}

	@Override
	public void setData(InfolineElement data, int position) {
		// super runs first so mData is bound before the widget content is built from the same
		// element.
		super.setData(data, position);
		mVideoWidget.setContent(InfolineMeta.create(data), this, "flowlist", enableShowPoster());
	}
	/**
	 * Passed to the widget as its poster flag; subclasses can override it to return false.
	 */
	protected boolean enableShowPoster(){
		return true;
	}
	@Override
	public InfolineElement getData() {
		return mData;
	}

	@Override
	public void onStartPlay(String videoUrl) {
		if (mCallback != null) {
			mCallback.onVideoAdStart(this);
		}
	}

	@Override
	public void onPausePlay(String videoUrl) {

	}

	@Override
	public void onResumePlay(String videoUrl) {

	}



	@Override
	public void onEndPlay(String videoUrl, boolean alive) {
		if (mCallback != null) {
			mCallback.onVideoAdStop(this);
		}
	}

	@Override
	public void onClose() {
		
	}

	public long getItemId() {
		// -1 means no element is bound.
		return mData == null ? -1 : mData.id;
	}

	public void forceStopVideo(String type) {
		// Full-screen requests are ignored. For OTHER and SLIDE, stopPlay receives true, because
		// neither value is a suffix of the full-screen string.
		if(ForceStopType.FULLSCEEN.equals(type))
			return;
		mVideoWidget.stopPlay(!ForceStopType.FULLSCEEN.endsWith(type));
	}

	public interface OnTitleClickListener {
		void onClick(BigVideoCard card);
	}

	public interface FlowVideoAdCallback {
		void onVideoAdStart(BigVideoCard card);

		void onVideoAdStop(BigVideoCard card);
	}
}
