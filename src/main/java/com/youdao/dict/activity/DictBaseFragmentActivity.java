/*
 * Minimal base activity that starts use-time tracking, routes volume keys to the music stream and
 * checks orientation on resume, then ends use-time tracking after pause.
 */
package com.youdao.dict.activity;

import android.media.AudioManager;
import android.support.v7.app.ActionBarActivity;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.UseTimeUtil;

public class DictBaseFragmentActivity extends ActionBarActivity {

    @Override
    protected void onResume() {
    	UseTimeUtil.startUse();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DictApplication.getInstance().checkOrientation(this);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	UseTimeUtil.endUse();
    }
}
