/*
 * Template for toolbar screens. onCreate runs a fixed order: read the intent, set the layout from
 * getLayoutId, inject fields, set up the toolbar, then the onInitControls and onInit hooks, then
 * the status bar. It finishes by registering with DictActivityManager, and onDestroy unregisters.
 * Subclasses fill in the empty hooks and getLayoutId rather than overriding onCreate. Usage time
 * is tracked between onResume and onPause.
 */
package com.youdao.dict.activity.base;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.activities.base.WaitingViewActivity;

public abstract class DictToolBarActivity extends WaitingViewActivity {

    private TextView mTitleView;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout exists, so this hook must not touch views.
        onReadIntent(savedInstanceState);

        // Subclass overrides of setContentView run here, such as the data binding in
        // DictDataBindingActivity.
        setContentView(getLayoutId());

        // Injection runs after the layout is set, so it can find views in it.
        Injector.inject(this, this);

        // The toolbar is optional: without a view of this id, findViewById returns null and
        // setupToolbar does nothing.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(mToolbar);
        onInitControls();
        onInit();

        setupStatusBar();

        DictActivityManager.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        UseTimeUtil.startUse();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Subclasses return false from needCheckOrientation to skip the orientation check.
        if (needCheckOrientation()) {
            DictApplication.getInstance().checkOrientation(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UseTimeUtil.endUse();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DictActivityManager.getInstance().onDestroy(this);
    }

    protected void setStatusBarColor(int resId) {
        // Does nothing below Lollipop (API 21), where the status bar color cannot be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(resId));
        }
    }

    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window must draw the system bar backgrounds, and must not be translucent, for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected  void setupToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // When the toolbar has this title view, setTitle writes into it instead of the default
            // action bar title.
            mTitleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            View navigateView = toolbar.findViewById(R.id.toolbar_navigation);
            if (navigateView != null) {
                navigateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The custom navigation view behaves like the back key.
                        onBackPressed();
                    }
                });
            }
        }
    }

    protected Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void setTitle(int titleId) {
        // Falls back to the normal activity title when the toolbar has no title view or there is
        // no toolbar.
        if (mTitleView != null) {
            mTitleView.setText(getString(titleId));
        } else {
            super.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    protected boolean needCheckOrientation() {
        return true;
    }

    protected void onReadIntent(Bundle savedInstanceState) {
    }

    protected void onInitControls() {
    }

    protected void onInit() {
    }

    public abstract int getLayoutId();

}
