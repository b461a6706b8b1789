/*
 * Abstract base that splits screen setup into ordered hooks. onCreate records whether state was
 * restored, then calls onReadIntent, doBeforeSetContentView and getContentView. It installs that
 * view through InjectBottomAd or directly, depending on isSupportBannerAd, then applies the status
 * bar color and calls findViews, initDatas, initListeners and doAfterSetContentView. Clicks it
 * receives as a listener go to onToolBarItemClicked, and the resume and pause pair drives ad
 * refresh, usage timing and an optional orientation check.
 */
package com.youdao.dict.activity.base;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.youdao.common.StatusBarUtil;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.widget.BannerView;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.toolbox.ImageLoader;

public abstract class NewDictBaseActivity extends DictNewBaseActivity implements View.OnClickListener, BannerView.BannerController {
    private ImageLoader baseImageLoader;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    /**
     * ToolBar
     */
    protected Toolbar mToolBar = null;

    /**
     * 主视图
     */
    protected View mMainView = null;
    /**
     * True when the activity is being recreated from a saved state bundle.
     */
    protected boolean mIsRestored = false;

    public boolean isActivityRestored() {
        return mIsRestored;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook runs, so every hook can consult isActivityRestored.
        mIsRestored = null != savedInstanceState;

        onReadIntent(savedInstanceState);// 读取intent

        doBeforeSetContentView(savedInstanceState);

        // findViews later receives this same view as its root.
        mMainView = getContentView(savedInstanceState);// 载入GetContentView视图

        // With banner support the ad helper wraps the main view; otherwise the view is installed
        // as is.
        if(isSupportBannerAd()) {
            InjectBottomAd.setContentView(mMainView, this);// 调用广告设置
        }else{
            setContentView(mMainView);
        }
        // Runs after the content view exists and before views are looked up.
        setStatusBar();//设置自定义的状态栏背景色
        findViews(mMainView);// 初始化控件
        initDatas();// 载入数据
        initListeners();// 载入监听
        doAfterSetContentView(savedInstanceState);
    }

    protected void setStatusBar() {
        // Uses the primary theme color with the utility's default alpha.
        StatusBarUtil.setColorWithDefaultAlpha(this,getResources().getColor(R.color.colorPrimary));
    }

    /**
     * @return 广告条的开关
     */

    public abstract boolean isSupportBannerAd();

    /**
     * 载入GetContentView视图
     *
     * @return 返回获取到的主视图
     */
    protected abstract View getContentView(Bundle savedInstanceState);

    protected void doAfterSetContentView(Bundle savedInstanceState) {
    }

    protected void doBeforeSetContentView(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void initListeners() {
        // Subclasses overriding initListeners must call super to keep the toolbar listeners
        // installed.
        initToolBarListener();
    }

    @Override
    public void onClick(View v) {
        // Every click delivered to this activity as a listener goes to the toolbar handler, so
        // subclasses must tell sources apart by view inside onToolBarItemClicked.
        onToolBarItemClicked(v);
    }

    @Override
    protected void onResume() {
        UseTimeUtil.startUse();
        if (autoRefreshAd()) {
            InjectBottomAd.refreshBottomAD(this);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Subclasses return false from needCheckOrientation to skip the application's orientation
        // check on resume.
        if (needCheckOrientation()) {
            DictApplication.getInstance().checkOrientation(this);
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Caches the ad before the superclass pause, mirroring the refresh in onResume.
        if (autoRefreshAd()) {
            InjectBottomAd.cacheAD(this);
        }

        super.onPause();

        // Ends the usage period started in onResume.
        UseTimeUtil.endUse();
    }

    @Override
    protected void onDestroy() {
        InjectBottomAd.destroy(this);
        super.onDestroy();
    }

    protected boolean autoRefreshAd() {
        return true;
    }

    @Override
    public String getControllerId() {
        return null;
    }

    /**
     * 是否允许横竖屏自动跳转
     */
    protected boolean needCheckOrientation() {
        return true;
    }

    /**
     * 读取Intent
     */
    protected void onReadIntent(Bundle savedInstanceState) {
    }

    /**
     * 控件参数配置
     */
    protected void onInitControls() {

    }

    /**
     * 用于初始化 Controls ，并添加 Listeners
     */
    protected void onInit() {

    }

    /**
     * 初始化ToolBar的一些事件
     */
    protected abstract void initToolBarListener();

    /**
     * BackPress , Click事件
     */
    protected abstract void onToolBarItemClicked(View v);

    /**
     * 载入数据
     */
    protected abstract void initDatas();

    /**
     * 设置ToolBar视图
     */
    protected abstract View setToolBar();

    /**
     * 初始化ToolBar中的内容
     */
    protected abstract void initToolBar(View toolBar);

    /**
     * findViews()
     */
    protected abstract void findViews(View mainView);
}
