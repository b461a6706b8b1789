/*
 * Base activity on the support ActionBarActivity. It wraps layouts with a bottom ad unless
 * noBottomAd is set, and it brackets usage-time tracking between onResume and onPause. It also
 * creates an image loader on first use and shows a waiting overlay attached straight to the decor
 * view. noBottomAd is read in setContentView and in the resume, pause and destroy callbacks, so a
 * subclass must set it before calling setContentView for these steps to stay consistent.
 */
package com.youdao.dict.activity.base;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.DictApplication;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.widget.BannerView;
import com.youdao.mdict.imageloader.YDImageLoader;
import com.youdao.mdict.widgets.RefreshView;
import com.youdao.ydvolley.toolbox.ImageLoader;

public class DictNewBaseActivity extends ActionBarActivity implements
        BannerView.BannerController {
    private ImageLoader baseImageLoader;
    private RefreshView refreshView;
    /**
     * Defaults to false, so every subclass gets the ad handling unless it sets this to true.
     */
    protected boolean noBottomAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNoActionbar = false;

        // Only phones hide the action bar; tablets keep it even when isNoTitle returns true.
        if (!SdkVersionUtils.isTablet(this) && isNoTitle()) {
            getSupportActionBar().hide();
            isNoActionbar = true;
        }
        // getSupportActionBar returns null when the theme provides no action bar, so the display
        // options are set only when one exists.
        if (!isNoActionbar && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
    }

    protected void setDefaultImageLoader(ImageLoader imageLoader) {
        this.baseImageLoader = imageLoader;
    }

    /** Created on first use unless setDefaultImageLoader gave one before. */
    protected ImageLoader getImageLoader() {
        if (baseImageLoader == null) {
            baseImageLoader = new YDImageLoader(this);
        }
        return baseImageLoader;
    }

    /**
     * Package-private, so only classes in this package can override it to hide the action bar.
     */
    boolean isNoTitle() {
        return false;
    }

    /**
     * Does the same as the setContentView override below.
     */
    public void setContentViewWithAd(int id) {
        if (!noBottomAd) {
            InjectBottomAd.setContentView(id, this);
        } else {
            super.setContentView(id);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!noBottomAd) {
            InjectBottomAd.setContentView(layoutResID, this);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts like the back button, and the item is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // startUse here pairs with endUse in onPause to count the time this screen is in front.
        UseTimeUtil.startUse();
        if (!noBottomAd) {
            InjectBottomAd.refreshBottomAD(this);
        }
        // Makes the volume keys change media volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DictApplication.getInstance().checkOrientation(this);
        DictActivityManager.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (!noBottomAd) {
            InjectBottomAd.cacheAD(this);
        }
        super.onPause();
        UseTimeUtil.endUse();
    }

    @Override
    protected void onDestroy() {
        if (!noBottomAd) {
            InjectBottomAd.destroy(this);
        }
        super.onDestroy();
    }

    protected void showWaiting() {
        // The overlay is created and added only once. Calling showWaiting again while it is shown
        // reuses the same view.
        initRefreshingView();
        refreshView.show();
    }

    protected void hideWaiting() {
        if (refreshView != null) {
            refreshView.dismiss();
            // Dropping the reference means the next showWaiting creates a fresh overlay and adds
            // it to the window again.
            refreshView = null;
        }
    }

    private void initRefreshingView() {
        if (refreshView == null) {
            refreshView = new RefreshView(this);
            addViewInWindowTop(refreshView);
        }
    }

    /*
     * Adds the view on top of the window's decor view.
     */
    public void addViewInWindowTop(View view) {
        View decorView = getWindow().getDecorView();
        // When the decor view is not a ViewGroup, the view is silently left out.
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).addView(view);
        }
    }

    @Override
    public String getControllerId() {
        return null;
    }

}
