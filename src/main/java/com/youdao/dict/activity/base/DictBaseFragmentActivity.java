/*
 * Base for action-bar screens. It configures the support action bar in onCreate and routes every
 * setContentView through InjectBottomAd so a bottom ad can be attached. It also ties the ad and a
 * usage timer to the lifecycle: onResume starts timing and refreshes the ad, onPause caches the ad
 * and ends timing, and onDestroy dismisses any waiting dialog and tears the ad down.
 */
package com.youdao.dict.activity.base;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.widget.BannerView;

public class DictBaseFragmentActivity extends ActionBarActivity implements BannerView.BannerController{

    private static final String SPECIAL_MODEL = "H30-T10";
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNoActionbar = false;
        // On phones, a subclass returning true from isNoTitle hides the action bar; tablets always
        // keep it.
        if (!SdkVersionUtils.isTablet(this) && isNoTitle()) {
            getSupportActionBar().hide();
            isNoActionbar = true;
        }
        if(!isNoActionbar && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP);
            // On devices reporting this model, the home icon is also shown.
            if(SPECIAL_MODEL.equals(Build.MODEL))
                getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    boolean isNoTitle() {
        return false;
    }

    public void setContentViewWithAd(int layoutResID) {
        InjectBottomAd.setContentView(layoutResID, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Overridden so that plain setContentView calls get the same ad injection as
        // setContentViewWithAd.
        InjectBottomAd.setContentView(layoutResID, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home triggers back navigation, and the item is still passed on to the superclass,
            // whose result is returned.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        UseTimeUtil.startUse();
        // Subclasses can return false from autoRefreshAd to skip both the refresh here and the
        // cache in onPause.
        if(autoRefreshAd()) {
            InjectBottomAd.refreshBottomAD(this);
        }

        // Hardware volume keys adjust media volume while this screen is active.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DictApplication.getInstance().checkOrientation(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(autoRefreshAd()) {
            InjectBottomAd.cacheAD(this);
        }

        super.onPause();

        // Timing ends after the superclass pause, matching the startUse call in onResume.
        UseTimeUtil.endUse();
    }

    @Override
    protected void onDestroy(){
        hideWaiting();
        InjectBottomAd.destroy(this);
        super.onDestroy();
    }

    protected ProgressDialog showWaiting() {
        // Each call makes a new dialog and keeps only the latest one in the field, so hideWaiting
        // dismisses only that one.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.wait_dlg_msg));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    protected void hideWaiting() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected boolean autoRefreshAd() {
        return true;
    }

    @Override
    public String getControllerId() {
        return null;
    }
}
