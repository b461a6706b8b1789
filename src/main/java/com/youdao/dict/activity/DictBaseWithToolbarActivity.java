/*
 * Base activity for toolbar screens: it registers itself with DictActivityManager on create and
 * resume, times use between resume and pause, and sends the toolbar home button to back
 * navigation. It also keeps one lazily built refresh overlay on top of the window. Subclasses
 * return true from isHasTransJS to have QuickQueryService closed on every pause.
 */
package com.youdao.dict.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.widget.BannerView;
import com.youdao.mdict.widgets.RefreshView;

public class DictBaseWithToolbarActivity extends ActionBarActivity implements
        BannerView.BannerController {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictActivityManager.getInstance().onCreate(this);
    }

    public boolean isNoTitle() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home runs onBackPressed, but the switch falls out to super in every case, so the item is
        // still passed on and the super result is returned.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResume() {
        UseTimeUtil.startUse();
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DictActivityManager.getInstance().onResume(this);
        DictApplication.getInstance().checkOrientation(this);
        // super.onResume runs last, after usage timing, manager registration and the orientation
        // check.
        super.onResume();
    }
    
    protected void onPause() {
        super.onPause();
        UseTimeUtil.endUse();
        
        if (isHasTransJS()) {
            QuickQueryService.close(getApplicationContext());
        }
    }

    /**
     * subclasses return true to close the quick query service on pause
     */
    protected boolean isHasTransJS() {
        return false;
    }

    private RefreshView refreshView;

    /**
     * Creates the overlay once, attaches it to the decor view and hides it, so show and hide
     * always act on the same instance.
     */
    private void initRefreshingView() {
        if (refreshView == null) {
            refreshView = new RefreshView(this);
            addViewInWindowTop(refreshView);
            refreshView.setVisibility(View.GONE);
        }
    }

    private void addViewInWindowTop(View view) {
        View decor = getWindow().getDecorView();
        // If the decor is not a ViewGroup the overlay stays unattached, but show and dismiss are
        // still called on it.
        if (decor instanceof ViewGroup) {
            ((ViewGroup) decor).addView(view);
        }
    }

    protected void showRefreshingView() {
        initRefreshingView();
        refreshView.show();
    }

    protected void hideRefreshingView() {
        initRefreshingView();
        refreshView.dismiss();
    }

	@Override
	public String getControllerId() {
		// Returns null, so this activity gives no controller id to BannerView.
		return null;
	}

}
