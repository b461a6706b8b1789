/*
 * Shows one video full screen in an IjkVideoWidget, configured from the intent extras that the
 * static enterFullScreenVideoActivity helpers write and onReadIntent reads back. onInit hands the
 * widget its content and may start playback at once. Pausing, losing focus, resuming, going back
 * and the end of playback all go through the widget, and the last two record a full-screen status
 * in VideoUtils. The status bar is hidden whenever the window gains focus; a touch brings it back
 * for three seconds, with one shared runnable doing the hiding.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.youdao.common.VideoUtils;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;
import com.youdao.mdict.annotation.ViewId;

public class DictVideoActivity extends DictToolBarActivity implements IjkVideoWidget.OnVideoWidgetCallback{
	
	public static final String KEY_IMMEDIATELY_PLAY = "_key_immediately_play";
	public static final String KEY_DATA = "_key_data";
	public static final String KEY_SHOW_DETAIL = "_key_show_detail";
	public static final String KEY_REMOVE_PROGRESS = "_key_remove_progress";
	public static final String KEY_VIDEO_TYPE = "_key_video_type";
	@ViewId(R.id.video_widget)
	IjkVideoWidget mVideoWidget;
	
	/**
	 * Set in onReadIntent from the launch extras; KEY_SHOW_DETAIL and KEY_REMOVE_PROGRESS default
	 * to true when absent, KEY_IMMEDIATELY_PLAY to false.
	 */
	private boolean mImmediatelyPlay = false;
	private VideoMetaData mData = null;
	/**
	 * True only while this activity itself paused a playing video, so onResume restarts playback
	 * that was running and leaves a video the user never started alone.
	 */
	private boolean mIsPaused = false;
	private String mVideoType;
	private boolean mShowDetail = true;
	private boolean mRemoveProgress;
	
	
	@Override
	protected void onReadIntent(Bundle savedInstanceState) {
		mImmediatelyPlay = getIntent().getBooleanExtra(KEY_IMMEDIATELY_PLAY, false);
		mData = (VideoMetaData) getIntent().getSerializableExtra(KEY_DATA);
		mShowDetail = getIntent().getBooleanExtra(KEY_SHOW_DETAIL, true);
		mRemoveProgress = getIntent().getBooleanExtra(KEY_REMOVE_PROGRESS, true);
		mVideoType = getIntent().getStringExtra(KEY_VIDEO_TYPE);
	}
	
	@Override
	protected void onInitControls() {
		mVideoWidget.enableShowingBack(true);
		mVideoWidget.setStyle(IjkVideoWidget.VideoStyle.FULL_SCREEN);
		mVideoWidget.removeProgressAfterExit(mRemoveProgress);
	}

	@Override
	protected void onInit() {
		// Below API 19 the window also drops its layout limits, because the immersive system UI
		// flags used in hideSystemUI exist only from API 19.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		if(Build.VERSION.SDK_INT < 19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		// Created here and not at field declaration; onWindowFocusChanged, dispatchTouchEvent and
		// onBackPressed all post or cancel this one instance.
		mHideStatusBarRunnable = new HideStatusBarRunnable();
		mIsPaused = false; 
		mVideoWidget.setContent(mData, this, mVideoType);
		mVideoWidget.enableShowingDetail(mShowDetail);
		if(mImmediatelyPlay){
			mVideoWidget.startPlay();
			// With immediate play, playback starts and is then moved to any saved history
			// progress.
			mVideoWidget.updateByHistoryProgress();
		}
		
		mVideoWidget.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onStartPlay(String videoUrl) {
		
	}

	@Override
	public void onPausePlay(String videoUrl) {
		
	}

	@Override
	public void onResumePlay(String videoUrl) {
		
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_dict_video;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mVideoWidget.onResume();
		// Example: the video is playing, the screen turns off, onPause sets mIsPaused, and this
		// branch resumes play when the user comes back.
		if(mIsPaused){
			mVideoWidget.play(true);
			mIsPaused = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The widget's play callback is cleared before the activity is torn down.
		mVideoWidget.removePlayCallback();
		super.onDestroy();
	}

	@Override
	public void onEndPlay(String videoUrl, boolean isComplete) {
		// A completed video records status 1, while leaving by back records 2 or 0 in
		// onBackPressed; either way the activity closes.
		if(isComplete){
			VideoUtils.setFullScreenStatus(1);
		}
		finish();
	}

	@Override
	public void onClose() {
		
	}

	@Override
	protected boolean needCheckOrientation() {
		return false;
	}


	
    /**
     * Shorthand that shows the detail and removes progress after exit, both true.
     */
    public static void enterFullScreenVideoActivity(Context context, boolean immediatelyPlay, VideoMetaData data, String video_type){
    	enterFullScreenVideoActivity(context, immediatelyPlay, data, true, true, video_type);
    }
    
    public static void enterFullScreenVideoActivity(Context context, boolean immediatelyPlay, VideoMetaData data, boolean showDetail, boolean removeProgressAfterFinished, String video_type){
    	Intent intent = new Intent(context, DictVideoActivity.class);
    	intent.putExtra(KEY_IMMEDIATELY_PLAY, immediatelyPlay);
    	intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_SHOW_DETAIL, showDetail);
        intent.putExtra(KEY_REMOVE_PROGRESS, removeProgressAfterFinished);
        intent.putExtra(KEY_VIDEO_TYPE, video_type);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
    	context.startActivity(intent);
    }
    
	@Override
	public void onBackPressed() {
		// Read before stopping, so it reflects the state at the moment back was pressed; the
		// recorded status is 2 if playback had started and 0 if not.
		boolean shouldPlay = mVideoWidget.isStartPlay();
		mVideoWidget.stopPlayWithoutChangeUi(mRemoveProgress);
		// The pending hide is cancelled so it cannot run after the activity starts closing.
		mVideoWidget.removeCallbacks(mHideStatusBarRunnable);
		VideoUtils.setFullScreenStatus(shouldPlay ? 2 : 0);
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pauseVideo();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus, for example to a dialog, pauses the video. Regaining it cancels any
		// delayed hide and hides the status bar at once.
		if(!hasFocus){
			mVideoWidget.removeCallbacks(mHideStatusBarRunnable);
			pauseVideo();
		}else{
			mVideoWidget.removeCallbacks(mHideStatusBarRunnable);
			mVideoWidget.post(mHideStatusBarRunnable);
		}
	}
	
	private void pauseVideo(){
		// The null check covers calls made before the widget is bound; a video that is not playing
		// is left as is and mIsPaused is untouched.
		if(mVideoWidget != null && mVideoWidget.isPlaying()){
			mVideoWidget.pause();
			mIsPaused = true;
		}
	}
	
	class HideStatusBarRunnable implements Runnable{
		@Override
		public void run() {
			enableStatusBar(false);
		}
	}
	
	HideStatusBarRunnable mHideStatusBarRunnable;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first event of a gesture, and only while the bar is hidden, shows it; every
		// event is still passed on to the views.
		if(ev.getAction() == MotionEvent.ACTION_DOWN && !isStatusBarShowing()){
			showStatusBar();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void showStatusBar(){
		// Any earlier hide is cancelled first, so each tap restarts the full 3000 ms countdown
		// instead of hiding early.
		mVideoWidget.removeCallbacks(mHideStatusBarRunnable);
		enableStatusBar(true);
		mVideoWidget.postDelayed(mHideStatusBarRunnable,3000);
	}
	
	private void enableStatusBar(boolean enable){
		if(enable){
			showSystemUI();
		}else{
			hideSystemUI();
		}
	}
	
	private boolean isStatusBarShowing(){
		boolean isShowing = true;
		// From API 19 the bar counts as hidden when the decor view carries
		// SYSTEM_UI_FLAG_FULLSCREEN; older versions check the window's FLAG_FULLSCREEN. These are
		// the same flags that hideSystemUI sets.
		if(android.os.Build.VERSION.SDK_INT >= 19){
        	View mDecorView = getWindow().getDecorView();
        	int state = mDecorView.getSystemUiVisibility();
        	if((state & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN){
        		isShowing = false;
        	}
        }else{
        	int flag = getWindow().getAttributes().flags;
        	if((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN)!= 0){
        		isShowing = false;
        	}
        }
		return isShowing;
	}
	
	private void hideSystemUI() {
		if(Build.VERSION.SDK_INT >= 19){
			//全屏沉浸式Flag(API>=19)
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE
							| View.SYSTEM_UI_FLAG_FULLSCREEN
			);
        }else{
        	WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }
    }

	private void showSystemUI() {
		if(Build.VERSION.SDK_INT >= 19){
			// LAYOUT_STABLE and LAYOUT_FULLSCREEN are kept when showing, so the content stays laid
			// out under the status bar and does not jump as the bar comes and goes.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }else{
        	WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
        }
    }
}
