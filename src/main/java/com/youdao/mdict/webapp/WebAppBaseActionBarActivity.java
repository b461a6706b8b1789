/*
 * Base activity that loads this activity's web options, sets up the support action bar from them,
 * then hands off to the subclass. onCreate fixes the order: options are read before the action bar
 * is set up, so isNoActionbar sees them, and initWhenCreate runs last.
 */
package com.youdao.mdict.webapp;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.youdao.mdict.activities.base.WaitingViewActivity;

/**
 * 通用的ActionBar初始化方案.
 */
public abstract class WebAppBaseActionBarActivity extends WaitingViewActivity {
    protected WebFactory.Options mWebOptions;

    /**
     * Device model on which the home icon is turned on explicitly.
     */
    private static final String SPECIAL_MODEL = "H30-T10";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebOptions = WebAppAgent.getOptionsInActivity(this);
        initActionBar();
        initWhenCreate(savedInstanceState);
    }

    /**
     * 初始化逻辑自行实现.
     * @param savedInstanceState 状态信息
     */
    protected abstract void initWhenCreate(Bundle savedInstanceState);

    /**
     * 是否没有ActionBar
     */
    public boolean isNoActionbar() {
        // Returns false when no options exist, so a missing options object keeps the action bar
        // visible.
        return mWebOptions != null && !mWebOptions.hasActionbar;
    }

    public void setActionbarShown(boolean shouldShow) {
        ActionBar actionBar = getSupportActionBar();
        if (shouldShow) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow and the title. The bar is then hidden when the options ask for no
            // action bar.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            // 没有home按钮
            if (SPECIAL_MODEL.equals(Build.MODEL)) {
                actionBar.setDisplayShowHomeEnabled(true);
            }
            if (isNoActionbar()) {
                actionBar.hide();
            }
        }
    }

    /**
     * 配置actionBar.
     */
    protected abstract void configActionbar();

}
