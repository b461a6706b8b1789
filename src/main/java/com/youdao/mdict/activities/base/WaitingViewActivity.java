/*
 * Gives activities three loading indicators: a RefreshView waiting overlay, a DictLoadingView
 * overlay and a YDLoadingDialog. The two overlays are created on first show and added on top of
 * the window's decor view. Each hide method dismisses its indicator and drops the reference, so
 * the next show builds a fresh one. On pause, subclasses that report JS translation close
 * QuickQueryService.
 */
package com.youdao.mdict.activities.base;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.mdict.widgets.DictLoadingView;
import com.youdao.mdict.widgets.RefreshView;
import com.youdao.ydmaterial.YDLoadingDialog;

public class WaitingViewActivity extends BottomAdActivity {
    private RefreshView mRefreshView = null;
    private DictLoadingView mLoadingView = null;
    private YDLoadingDialog mLoadingDialog = null;
    
    ///////////////////////////////////
    // 等待框
    ///////////////////////////////////

    private void initRefreshingView() {
        // A null field means no overlay is attached; repeated show calls reuse the existing
        // overlay instead of stacking a second view.
        if (mRefreshView == null) {
            mRefreshView = new RefreshView(this);
            addViewInWindowTop(mRefreshView);
        }
    }
    
    /**
     * 显示等待框
     * @return: void
     */
    public final void showWaitingView() {
        initRefreshingView();
        mRefreshView.show();
    }
    /**
     * 影藏等待框
     * @return: void
     */
    public final void hideWaitingView() {
        if (mRefreshView != null) {
            mRefreshView.dismiss();
            mRefreshView = null;
        }
    }
    /**
     * 显示加载框
     * @param content
     * @param listener
     * @return: void
     */
    public final void showLoadingDialog(String content, DialogInterface.OnDismissListener listener) {
        // Hiding first keeps only one dialog referenced; without it, a replaced dialog would stay
        // on screen with no field left to dismiss it.
        hideLoadingDialog();
        mLoadingDialog = new YDLoadingDialog(this);
        // Null or empty content falls back to the loading string resource.
        String showText = TextUtils.isEmpty(content) ? getString(R.string.loading) : content;
        mLoadingDialog.setLoadingText(showText);
        if (listener != null)
            mLoadingDialog.setOnDismissListener(listener);
        mLoadingDialog.setCanceledOnTouchOutside(true);
        // Any exception from show is caught and ignored, so the caller continues without a visible
        // dialog.
        try {
            mLoadingDialog.show();
        } catch (Exception e) {
        }
    }
    /**
     * 影藏加载框
     * @return: void
     */
    public final void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    private void initLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = new DictLoadingView(this);
            addViewInWindowTop(mLoadingView);
        }
    }
    /**
     * 显示加载View
     * @return: void
     */
    public final void showLoadingView() {
        initLoadingView();
        mLoadingView.show();
    }
    /**
     * 隐藏加载View
     * @return: void
     */
    public final void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.dismiss();
            mLoadingView = null;
        }
    }

    /**
     * 将View添加到窗口的DecorView顶层
     * @param view
     * @return: void
     */
    protected final void addViewInWindowTop(View view) {
        View decorView = getWindow().getDecorView();
        // If the decor view is not a ViewGroup, the view is not added, but the caller still keeps
        // it and calls show on it.
        if (decorView instanceof ViewGroup) {
            ((ViewGroup)decorView).addView(view);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // This runs after super.onPause, so BottomAdActivity has already cached its ad by this
        // point.
        if(isHasTransJS()){
            QuickQueryService.close(getApplicationContext());
        }
    }
    
    /**
     * Activity是否带由JS翻译的功能
     * @return
     */
    protected boolean isHasTransJS(){
        return false;
    }
}
