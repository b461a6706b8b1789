/*
 * Serves as the base for screens, driving setup and teardown through the lifecycle. onCreate hides
 * or configures the action bar, registers the activity with DictActivityManager, sets the layout
 * from getLayoutId through InjectBottomAd and creates a WebRequestManager. It then calls
 * readIntent followed by initControls. onDestroy clears the requests and unregisters the activity.
 * The blocking-load callbacks show and dismiss the DIALOG_PROGRESS dialog, and the refresh
 * callbacks show and hide a lazily created RefreshView laid over the decor view. The other
 * lifecycle hooks drive usage timing, the bottom ad, the volume stream and the tracing and state
 * monitor.
 */
package com.youdao.bisheng.activity.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.widget.BannerView;
import com.youdao.mdict.imageloader.YDImageLoader;
import com.youdao.mdict.widgets.RefreshView;
import com.youdao.ydvolley.toolbox.ImageLoader;

/**
 * 界面基类
 *
 */
@Instrumented
public abstract class BaseActivity extends ActionBarActivity implements BlockableActivity, RefreshableActivity, BannerView.BannerController {

    /**
     * Created in onCreate and cleared in onDestroy. It is null before onCreate runs.
     */
    private WebRequestManager webRequestManager;
    /**
     * Created on first use by initRefreshingView and then kept on top of the decor view.
     */
    private RefreshView refreshView;
    /**
     * Subclasses can set this with setDefaultImageLoader. Otherwise getImageLoader creates a
     * YDImageLoader on first use.
     */
    private ImageLoader baseImageLoader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // enterMethod here and exitMethod at the end bracket the whole body for the tracing agent.
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null );
        super.onCreate(savedInstanceState);
        boolean isNoActionbar = false;
        // The action bar is hidden only on non-tablets, as judged by SdkVersionUtils, and only
        // when a subclass returns true from isNoTitle.
        if (!SdkVersionUtils.isTablet(this) && isNoTitle()) {
            getSupportActionBar().hide();
            isNoActionbar = true;
        }

        // actionBar.setDisplayOptions
        if (!isNoActionbar && getSupportActionBar() != null) {
            // Shows the title and the up arrow. The arrow's android.R.id.home is handled in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        DictActivityManager.getInstance().pushActivity(BaseActivity.this);
        // The content view is set before readIntent and initControls, so subclasses can look up
        // views while initialising.
        InjectBottomAd.setContentView(getLayoutId(), this);
        webRequestManager = new WebRequestManager(this);
        // The intent is read before initControls, so controls can be set up from values the intent
        // supplied.
        readIntent();
        initControls();
        TraceMachine.exitMethod();
    }

    /**
     * 非平板时生效，是否需要Title，不需要的话，会隐藏
     */
    protected boolean isNoTitle() {
        return false;
    }

    protected abstract int getLayoutId();

    protected void setDefaultImageLoader(ImageLoader imageLoader) {
        baseImageLoader = imageLoader;
    }

    protected ImageLoader getImageLoader() {
        // The loader is created once and reused. Calling setDefaultImageLoader(null) makes the
        // next call create a new default.
        if (baseImageLoader == null) baseImageLoader = new YDImageLoader(this);
        return baseImageLoader;
    }

    protected abstract void readIntent();

    protected abstract void initControls();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Starts the usage timer, which is paired with UseTimeUtil.endUse in onPause.
        UseTimeUtil.startUse();
        InjectBottomAd.refreshBottomAD(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);// 响应音量键,谁在前台就响应谁
        DictApplication.getInstance().checkOrientation(this);// 屏幕方向
        super.onResume();
    }

    @Override
    protected void onPause() {
        InjectBottomAd.cacheAD(this);
        super.onPause();
        UseTimeUtil.endUse();
    }

    @Override
    protected void onDestroy() {
        // Pending web requests are dropped before the activity is removed from
        // DictActivityManager's stack.
        webRequestManager.clear();
        DictActivityManager.getInstance().popActivity(BaseActivity.this);
        InjectBottomAd.destroy(this);
        super.onDestroy();
    }

    // ///////////////////////////////////////////////////////////////////
    // 阻塞事件,例如联网加载等
    // ///////////////////////////////////////////////////////////////////

    protected BaseActivity getActivity() {
        return this;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
            case DIALOG_PROGRESS: {
                d = new ProgressDialog(this);
                ((ProgressDialog) d).setMessage(getString(R.string.bisheng_refresh_wating_hint));
                ((ProgressDialog) d).setIndeterminate(true);
                break;
            }
            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    protected static final int DIALOG_PROGRESS = 1;

    /**
     * 基于onCreatDialog的showDialog
     *
     * @param id 同 @see Activity.showDialog(id)
     */
    public void showDialog(long id) {
        showDialog((int) id);
    }

    /**
     * 基于onCreatDialog的dismissDialog，异常时只记录日志
     *
     * @param id 同 @see Activity.dismissDialog(id)
     */
    public void dismissDialog(long id) {
        // The platform call can throw, for example when a load reports failure before its dialog
        // was ever shown. Here that is only logged.
        int i = (int) id;
        try {
            dismissDialog(i);
        } catch (Exception e) {
            YLog.e(this, "", e);
        }
    }

    @Override
    public long getBlockDialogId() {
        return DIALOG_PROGRESS;
    }

    @Override
    public void onLoadWithDialog() {
        // A blocking load shows the progress dialog when it starts. Success and failure both
        // dismiss the same id.
        showDialog(getBlockDialogId());
    }

    @Override
    public void onLoadWithDialogSucessful() {
        dismissDialog(getBlockDialogId());
    }

    @Override
    public void onLoadWithDialogFailed() {
        dismissDialog(getBlockDialogId());
    }

    @Override
    public void loadWithRefreshStart() {
        // The refresh callbacks map onto the overlay: start shows it, and success and failure both
        // hide it.
        showRefreshingView();
    }

    @Override
    public void loadWithRefreshSuccessful() {
        hideRefreshingView();
    }

    @Override
    public void loadWithRefreshFailed() {
        hideRefreshingView();
    }


    /**
     * This default does nothing. The list base classes call refresh from their refresh menu item.
     */
    @Override
    public void refresh() {
    }

    // ///////////////////////////////////////////////////////////////////
    // 以下内容是刷新小弹层相关
    // ///////////////////////////////////////////////////////////////////

    public void showRefreshingView(String refreshHint) {
        // Every show and hide call goes through initRefreshingView first, so even hiding before
        // any show creates the overlay, in its hidden state.
        initRefreshingView();
        refreshView.show(refreshHint);
    }

    public void showRefreshingView() {
        initRefreshingView();
        refreshView.show();
    }

    public void hideRefreshingView() {
        initRefreshingView();
        refreshView.dismiss();
    }

    public WebRequestManager getWebRequestManager() {
        return webRequestManager;
    }

    // ///////////////////////////////////////////////////////////////////
    // 以下是弹层相关，包括刷新或者banners等
    // ///////////////////////////////////////////////////////////////////

    /**
     * 将一个view加到getWindow().getDecorView()下
     */
    public void addViewInWindowTop(View view) {
        View decorView = getWindow().getDecorView();
        // Views are added or removed only when the decor view is a ViewGroup. Otherwise the call
        // has no effect.
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).addView(view);
        }
    }

    /**
     * 移除一个在getWindow().getDecorView()下的view
     */
    public void removeViewInWindowTop(View view) {
        View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).removeView(view);
        }
    }

    /**
     * 便利函数，隐藏某项item
     */
    protected void hideMenuItem(int itemid, Menu menu) {
        MenuItem item = menu.findItem(itemid);
        if (item != null) item.setVisible(false);
    }

    // /////////////////////////////////////////
    // ===================> private
    // /////////////////////////////////////////

    private void initRefreshingView() {
        // Created once and added to the window as GONE, so it stays invisible until show is
        // called.
        if (refreshView == null) {
            refreshView = new RefreshView(this);
            addViewInWindowTop(refreshView);
            refreshView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getControllerId() {
        // Returns a null controller id by default for BannerView.
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to the state monitor after super.onStart has run.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V",null,this );
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V",null,this );
    }
}
