/*
 * Plays one video taken from a string extra, or else from the intent's data URI. Paths starting
 * with http or rtsp are passed as a URI; any other path is treated as a local file and made
 * absolute. A media controller is attached and playback starts at once, and an empty path only
 * shows a toast.
 */
package com.youdao.bisheng.activity;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

import java.io.File;

public class VideoActivity extends BaseActivity{
	private String path ;
	@ViewId(R.id.video_view)
	private VideoView videoView;
	
	@Override
	protected boolean isNoTitle() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video;
	}

	@Override
	protected void readIntent() {
		// The string extra takes precedence; the data URI is read only when the extra is missing.
		path = getIntent().getStringExtra("com.youdao.bisheng.string");
		if(path == null){
			Uri uri = getIntent().getData();
			if(uri != null){
				path = uri.toString();
			}
		}
		
	}

	@Override
	protected void initControls() {
		// Fills the @ViewId fields, so videoView is null until this runs.
		Injector.inject(getActivity(), getActivity());
		if(StringUtils.isEmpty(path)){
			Toaster.toast(this, " video path is invalid");
		}else{
			// The "http" prefix also matches https URLs.
			if(path.startsWith("http") || path.startsWith("rtsp")){
				videoView.setVideoURI(Uri.parse(path));
			}else{
				File file =  new File(path);
				path = file.getAbsolutePath();
				YLog.d(this, "file exist : " +  file.exists());
				videoView.setVideoPath(path);
			}
			YLog.d(this,"video path is " + path);
			videoView.setMediaController(new MediaController(this));
			videoView.requestFocus();
			videoView.start();
		}
	}

	@Override
	public String getControllerId() {
		return "VideoActivity";
	}
	
}
