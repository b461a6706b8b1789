/*
 * Base activity that, unless a subclass overrides showBottomAd to return false, builds its layout
 * through InjectBottomAd so an ad banner sits at the bottom of the screen. setContentView records
 * in mHasBottomAd whether the ad was injected. onPause and onDestroy check that flag rather than
 * showBottomAd, so ad caching and teardown follow what was actually built. The flag is saved and
 * restored across activity recreation.
 */
package com.youdao.mdict.activities.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.widget.BannerView;

public class BottomAdActivity extends AppCompatActivity implements BannerView.BannerController {
    /**
     * Set only by setContentView and by restore in onCreate; it stays false until a layout is set,
     * so an activity that never sets content skips ad caching and destroy.
     */
    private boolean mHasBottomAd = false;

    @Override
    public void setContentView(int layoutResID) {
        if (showBottomAd()) {
            InjectBottomAd.setContentView(layoutResID, this);
            mHasBottomAd = true;
        } else {
            super.setContentView(layoutResID);
            mHasBottomAd = false;
        }
    }

    @Override
    protected void onResume() {
        if (showBottomAd())
            InjectBottomAd.refreshBottomAD(this, autoRefreshAd());
        DictActivityManager.getInstance().onResume(this);
        super.onResume();
    }

    /**
     * 默认自动刷新广告，如果不想自动刷新，重写此方法，返回false
     * 
     * @return
     */
    protected boolean autoRefreshAd() {
        return true;
    }

    @Override
    protected void onPause() {
        if (mHasBottomAd) {
            InjectBottomAd.cacheAD(this);
        }
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        if (mHasBottomAd)
            InjectBottomAd.destroy(this);
        super.onDestroy();
    }
 
    /**
     * 是否在Activity底部显示广告，默认为true. 若不显示广告，子类需要重写这个方法，返回false
     * 
     * @return
     */
    protected boolean showBottomAd() {
        return true;
    }
    
    @Override
    public String getControllerId() {
        return null;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mHasBottomAd", mHasBottomAd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the saved flag is restored here; a later setContentView call sets
            // it again from showBottomAd.
            mHasBottomAd = savedInstanceState.getBoolean("mHasBottomAd");
        }
    }
}
