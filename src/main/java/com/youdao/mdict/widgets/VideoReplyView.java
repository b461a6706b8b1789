/*
 * Extends the reply bar with a comment-count control that shows a number and reports taps to a
 * video listener, while other actions still go through the parent's handling.
 */
package com.youdao.mdict.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.dict.R;

public class VideoReplyView extends SwReplyView {

	public interface OnVideoActionListener extends OnSwActionListener{
		void onCommentNumClick();
	}

	private OnVideoActionListener mOnVideoActionListener;

	private ViewGroup mCommentView;
	private TextView mCommentText;

	public VideoReplyView(Context context) {
		super(context);
	}

	public VideoReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoReplyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();
		mCommentView = (ViewGroup) findViewById(R.id.comment_count);
		mCommentText = (TextView) findViewById(R.id.comment_count_text);
		mCommentView.setOnClickListener(this);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.view_video_reply;
	}

	@Override
	public void onClick(View v) {
		// The parent handles its own views first. A comment-count tap is forwarded only when a
		// video listener has been set.
		super.onClick(v);
		if (v == mCommentView) {
			if(mOnVideoActionListener != null){
				mOnVideoActionListener.onCommentNumClick();
			}
		}
	}
	
	public void setCommentNum(int num){
		// Replaces the shown count with the decimal form of num, for example 0 shows "0".
		mCommentText.setText(String.valueOf(num));
	}
	
	public void setOnVideoActionListener(OnVideoActionListener listener){
		// Calls the parent's setter directly rather than the override below, so there is no
		// recursion. The typed field is what lets comment taps reach the listener.
		super.setOnSwActionListener(listener);
		this.mOnVideoActionListener = listener;
	}
	
	@Override
	public void setOnSwActionListener(OnSwActionListener listener){
		// A video listener passed through the base setter is routed here, so it still receives
		// comment-count taps.
		if(listener instanceof OnVideoActionListener){
			setOnVideoActionListener((OnVideoActionListener)listener);
		}else{
			super.setOnSwActionListener(listener);
		}
	}
	
}
