/*
 * Base list activity with the same action bar setup and up-as-back handling as the main base
 * activity, but without shared loaders, foreground tracking or the refresh overlay. Resume and
 * pause bracket use-time tracking, and resume also notifies the activity manager.
 */
package com.youdao.dict.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.widget.BannerView;

public class DictBaseListActivity extends ActionBarActivity implements BannerView.BannerController {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isNoActionbar = false;
		// Tablets keep the action bar; phones hide it only when isNoTitle is overridden to return
		// true.
		if (!SdkVersionUtils.isTablet(this) && isNoTitle()) {
			getSupportActionBar().hide(); // 先隐藏手机的actionbar
			isNoActionbar = true;
		}
		if (!isNoActionbar && getSupportActionBar() != null) { // 显示actionbar
			getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		}
	}
	
	boolean isNoTitle() {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts as back, and super's result is still returned.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onResume() {
    	UseTimeUtil.startUse();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DictApplication.getInstance().checkOrientation(this);
        DictActivityManager.getInstance().onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	UseTimeUtil.endUse();
    }

	public String getControllerId() {
		return null;
	}
}
